/*
 * Looks for the first online car in a list of route items by asking the API about one item at a
 * time. doCheck stores the callback and starts from the current index. Each reply that is missing,
 * unsuccessful or offline moves iter on to the next item and checks it, so requests never overlap.
 * The first online item goes to onAvailable. Running out of items, or any network failure, ends in
 * onNothingFind. iter is never reset, so a later doCheck resumes after the last item checked.
 */
package ru.dravotro.share;

import android.content.Context;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dravotro.share.api.CarStatus;
import ru.dravotro.share.api.DravotroApiInterface;

class CheckAvailablePresenter {

    private final Context context;
    private final DravotroApiInterface mDravotroApi;
    private ArrayList<RouteLocationPresenter.Item> items;
    private int iter = 0;
    private CallBack callback;

    interface CallBack{
        void onAvailable(RouteLocationPresenter.Item car);
        void onNothingFind();
    }

    public CheckAvailablePresenter(Context context, DravotroApiInterface mDravotroApi, ArrayList<RouteLocationPresenter.Item> items) {
        this.context = context;
        this.mDravotroApi = mDravotroApi;
        this.items = items;
    }

    public void doCheck(CallBack callBack){
        this.callback = callBack;
        RouteLocationPresenter.Item item = getItem(iter);
        if(item == null){
            callBack.onNothingFind();
        } else {
            check(item);
        }
    }

    private void check(RouteLocationPresenter.Item item){
        Call<CarStatus> callCheck = mDravotroApi.checkOnline(item.id);
        callCheck.enqueue(new Callback<CarStatus>() {
            @Override
            public void onResponse(Call<CarStatus> call, Response<CarStatus> response) {
                // A missing body, an unsuccessful answer and an offline car are all treated alike
                // as "try the next one".
                if(response == null || response.body() == null || !response.body().isSuccessful() || !response.body().isOnline()){
                    iter++;
                    RouteLocationPresenter.Item itemNew = getItem(iter);
                    if(itemNew == null){
                        callback.onNothingFind();
                    } else {
                        check(itemNew);
                    }
                } else {
                    callback.onAvailable(item);
                }
            }

            @Override
            public void onFailure(Call<CarStatus> call, Throwable t) {
                callback.onNothingFind();
            }
        });
    }


    private RouteLocationPresenter.Item getItem(int iter){
        // Null for an empty list or an index past the end. The caller treats null as the end of
        // the search.
        return items.size() == 0 || iter > items.size() - 1 ? null : items.get(iter);
    }
}
