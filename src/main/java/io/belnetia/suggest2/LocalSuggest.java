/*
 * Suggests entries from two local sources without any network access. The constructor snapshots
 * all LinkEntry items from the primary, tertiary and secondary providers, in that order, into
 * localItems. Each query then matches those entries by name or url substring and appends history
 * matches. Items added to the providers after construction are not seen.
 */
package io.belnetia.suggest2;

import android.content.Context;

import com.StringDecoder;

import io.reactivex.Single;
import io.belnetia.R;
import io.belnetia.common.provider.ItemProvider;
import io.belnetia.pojo.HistoryStore;
import io.belnetia.pojo.item.ItemModel;
import io.belnetia.pojo.item.LinkEntry;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;

public class LocalSuggest implements Suggester {
	/**
	 * Built once in the constructor and only read afterwards.
	 */
	private List<SuggestItem> localItems = new ArrayList<>();
	private Context context;

	public LocalSuggest(Context context) {
		this.context = context;
		List<ItemModel> itemModels = new ArrayList<ItemModel>();
		itemModels.addAll(ItemProvider.getPrimaryItems(context));
		itemModels.addAll(ItemProvider.getTertiaryItems(context));
		itemModels.addAll(ItemProvider.getSecondaryItems(context));

		for (ItemModel itemModel : itemModels) {
			if (itemModel instanceof LinkEntry) {
				LinkEntry entry = (LinkEntry) itemModel;
				// The url, the model's name and the icon id are copied into a SuggestItem so
				// matching needs no further casts.
				localItems.add(new SuggestItem(entry.getUrl(), itemModel.getName(), entry.getIconId()));
			}
		}
	}

	@Override
	public Single<List<SuggestItem>> search(final String query) {
		// Lazy: nothing runs until subscription, and each subscription repeats the search on the
		// subscribing thread.
		return Single.fromCallable((Callable<List<SuggestItem>>) () -> querySuggestions(query));
	}

	private List querySuggestions(String raw) {
		List<SuggestItem> dataList = new ArrayList<>();
		String query = null;

		try {
			// The encoded form is used only for the comparison below; matching itself uses raw. A
			// null raw makes encode throw, so the result is an empty list.
			query = URLEncoder.encode(raw, StringDecoder.decode(new byte[]{}, ""));
		} catch (Exception ex) {
			return dataList;
		}

		for (SuggestItem item : localItems) {
			// Substring matching is case-sensitive, so "Map" does not match a name containing
			// "map".
			if (!StringDecoder.decode(new byte[]{}, "").equals(query) && (item.getName().contains(raw) || item.getUrl().contains(raw))) {
				dataList.add(item);
			}
		}

		String[] history = HistoryStore.getHistory(context);
		if (history != null) {
			// Asks HistoryStore for matches against raw with a limit argument of 5.
			List<String> urls = HistoryStore.getMatches(history, raw, 5);
			for (String url : urls) {
				HttpUrl u = HttpUrl.parse(url);
				// HttpUrl.parse returns null for text that is not a valid http or https url, so
				// such history entries are skipped; valid ones are labelled with their host.
				if (u != null)
					dataList.add(new SuggestItem(url, u.host(), R.drawable.ic_star_border_black_24dp));
			}
		}
		return dataList;
	}
}
