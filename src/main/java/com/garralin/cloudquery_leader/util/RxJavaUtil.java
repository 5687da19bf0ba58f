/*
 * RxJava 2 helpers: transformers that subscribe upstream on the io scheduler and deliver results
 * on the Android main thread, plus a one-shot main-thread timer.
 */
package com.garralin.cloudquery_leader.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import org.reactivestreams.Publisher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxJavaUtil {

    public static <T> FlowableTransformer<T, T> flowableTransformerToMain() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

            }
        };
    }

    /**
     * 延时指定毫秒后执行回调，返回的数组中保存本次订阅的句柄
     */
    public static Disposable[] rxTimer(int time, final DoSomeThing callback){
        // A one-element array lets the anonymous observer store its Disposable where the caller
        // can reach it and cancel the timer.
        final Disposable[] disposable = new Disposable[1];
        Observable.timer(time,TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable[0] = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        callback.doSome();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return disposable;
    }

    public static <T> ObservableTransformer<T, T> transformerToMain() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                 return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public interface DoSomeThing{
        void doSome();
    }
}
