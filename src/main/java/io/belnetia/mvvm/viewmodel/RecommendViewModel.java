/*
 * Publishes recommendations from two separate sources under two keys. loadRecommendations calls
 * loadPages(12) on the log DAO, publishes the result under RECOMMEND_KEY and keeps its Disposable
 * for onCleared. loadRecommendationsAsync runs fetchRecommendations on the io scheduler and
 * publishes the filtered Remote Config entries under recommendKey.
 */
package io.belnetia.mvvm.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.valuebinding.viewmodel.BindingViewModel;

import com.StringDecoder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.common.util.IntentHelper;
import io.belnetia.db.AppDatabase;
import io.belnetia.pojo.item.AppEntry;
import io.belnetia.pojo.item.ItemModel;

import java.util.ArrayList;
import java.util.List;

public class RecommendViewModel extends BindingViewModel {
    public static final String RECOMMEND_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String recommendKey = StringDecoder.decode(new byte[]{}, "");
    private List<Object> recommendItems = new ArrayList<>();
    private Disposable loadDisposable;

    /**
     * Each call overwrites loadDisposable, so onCleared disposes only the latest load.
     */
    public void loadRecommendations(EasyFragment fragment) {
        loadDisposable = AppDatabase.getInstance(fragment.getContext())
                .logDao()
                .loadPages(12)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> onRecommendLoaded(res));
    }

    private void onRecommendLoaded(List items) {
        setValue(RECOMMEND_KEY, items);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * Parses a Remote Config string as a JSON object and its array into AppEntry items. It keeps
     * the entries with a non-empty package name that IntentHelper reports as not installed. Any
     * exception, an empty array or an empty filtered result gives an empty list.
     */
    public List<ItemModel> fetchRecommendations(Context context) {
        try {
            String data = FirebaseRemoteConfig.getInstance().getString(StringDecoder.decode(new byte[]{}, ""));
            final JsonObject recommend = new JsonParser().parse(data)
                    .getAsJsonObject();
            // The value is discarded; the call throws when that member is missing or not
            // convertible to a string, sending control to the empty-list fallback.
            recommend.get(StringDecoder.decode(new byte[]{}, "")).getAsString();
            final List<AppEntry> recommendations = new Gson()
                    .fromJson(recommend.getAsJsonArray(StringDecoder.decode(new byte[]{}, "")), new TypeToken<ArrayList<AppEntry>>(){}.getType());
            if (!recommendations.isEmpty()) {
                final List<ItemModel> filtered = new ArrayList<>(recommendations.size() + 1);
                for (AppEntry entry : recommendations) {
                    if (!TextUtils.isEmpty(entry.getPackageName()) && !IntentHelper.isPackageInstalled(context, entry.getPackageName())) {
                        filtered.add(entry);
                    }
                }
                if (!filtered.isEmpty()) {
                    return filtered;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>(0);
    }

    /**
     * The Context is carried through Observable.just so the remote read and package checks run off
     * the main thread.
     */
    public void loadRecommendationsAsync(Context paramContext) {
        io.reactivex.Observable.just(paramContext)
                .map((Function<Context, List>) this::fetchRecommendations)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRemoteList);
    }

    private void onRemoteList(List items) {
        setValue(recommendKey, items);
    }

}
