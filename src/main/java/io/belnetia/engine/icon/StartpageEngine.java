/*
 * Supplies one search engine entry: getName and getUrl return strings from StringDecoder.decode,
 * and getIconRes returns a fixed drawable resource id.
 */
package io.belnetia.engine.icon;

import com.StringDecoder;

import io.belnetia.R;

public class StartpageEngine implements SearchEngine {
    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }
    
    @Override
    public String getUrl() {
        return StringDecoder.decode(new byte[]{}, "");
    }
    
    @Override
    public int getIconRes() {
        return R.drawable.startpage;
    }
}
