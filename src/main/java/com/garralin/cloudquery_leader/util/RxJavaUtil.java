package com.garralin.cloudquery_leader.util;

import java.util.concurrent.TimeUnit;

import o5.c_2;
import o5.f_2;
import o5.i_2;
import o5.l_2;
import o5.m_2;
import o5.n_2;

import r5.b_2;

import t9.a_2;

public class RxJavaUtil {

    /**
     * Must stay in step with transformerToMain; both apply the same two calls in the same order.
     */
    public static <T> f_2<T, T> flowableTransformerToMain() {
        return new f_2<T, T>() {
            @Override
            public a_2<T> apply(c_2<T> upstream) {
                return upstream.x(p6.a_2.b())
                        .r(q5.a_2.a());

            }
        };
    }

    /**
     * 延时指定毫秒后执行回调，返回的数组中保存本次订阅的句柄
     */
    public static b_2[] rxTimer(int time, final DoSomeThing callback){
        // The one-element array lets the anonymous observer store the handle from onSubscribe.
        // Slot 0 stays null until onSubscribe runs.
        final b_2[] disposable = new b_2[1];
        i_2.v(time,TimeUnit.MILLISECONDS,
                q5.a_2.a())
                .a(new n_2() {
                    @Override
                    public void onSubscribe(b_2 d) {
                        disposable[0] = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        // Runs once for each onNext. Errors and completion are ignored.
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

    public static <T> m_2<T, T> transformerToMain() {
        return new m_2<T, T>() {
            @Override
            public l_2<T> apply(i_2<T> upstream) {
                 return upstream
                        .F(p6.a_2.b())
                        .y(q5.a_2.a());
            }
        };
    }

    public interface DoSomeThing{
        void doSome();
    }
}
