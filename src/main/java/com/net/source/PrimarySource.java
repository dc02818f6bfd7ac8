/*
 * Claims inputs that begin with a decoded prefix and reports a decoded source id.
 */
package com.net.source;

import com.StringDecoder;
import com.net.media.MediaSource;

public class PrimarySource implements MediaSource {
	@Override
	public boolean startsWithPrefix(String input) {
		return input.startsWith(StringDecoder.decode(new byte[]{}, ""));
	}

	@Override
	public String getSourceId() {
		return StringDecoder.decode(new byte[]{}, "");
	}
}
