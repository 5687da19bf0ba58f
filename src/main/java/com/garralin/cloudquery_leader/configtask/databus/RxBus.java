/*
 * Process-wide event bus that hands data to registered objects by calling their annotated methods
 * through reflection. sendDataActoin walks the registered objects and calls each annotated method
 * whose name equals the given string and whose first parameter type name equals the data's class
 * name. The two invoke methods subscribe to an Observable and pass each non-null item to
 * sendDataActoin on the Android main thread.
 */
package com.garralin.cloudquery_leader.configtask.databus;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;

public class RxBus {
    /**
     * The copy-on-write set lets dispatch iterate over a snapshot, so a handler can register or
     * unregister objects without breaking the loop, and registering an equal object twice keeps
     * one entry.
     */
    private Set<Object> subscribers;
    private static final String START_RUN = "doProcessInvoke start emitter run";
    /**
     * Volatile, so the double-checked lazy creation in getInstance gives other threads a fully
     * built bus.
     */
    private static volatile RxBus instance = null;

    private RxBus() {
        subscribers = new CopyOnWriteArraySet<>();
    }

    // 调用订阅者中带 @RegisterRxBus 注解、方法名匹配且参数类型与数据类型一致的方法
    private void checkSubscriberAnnotationMethod(Object object, Object o, String method) {
        // Only methods declared on the subscriber's own class are searched, so inherited handlers
        // are not found.
        Method method1[] = object.getClass().getDeclaredMethods();
        for (Method method2 : method1) {
            method2.setAccessible(true);
            Annotation annotation = method2.getAnnotation(RegisterRxBus.class);
            if (annotation != null) {
                String methodName = method2.getName();
                Class<?>[] parameterTypes = method2.getParameterTypes();
                String parameterType = parameterTypes[0].getName();
                // Class names must match exactly, so data of a subtype does not reach a handler
                // declared for its supertype; for example, sending a String with method "onResult"
                // calls an annotated onResult(String).
                if (methodName.equals(method) && o.getClass().getName().equals(parameterType)) {
                    try {
                        // Exceptions from the handler are caught and logged below, so dispatch
                        // goes on to the remaining methods and subscribers.
                        method2.invoke(object, o);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public <T> void doMainThreadInvoke(Observable<T> tsk, final String method) {
        tsk.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<T>() {
            @Override
            public void accept(T t) throws Exception {
                if (t != null)
                    sendDataActoin(t, method);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });

    }

    public <T, R> void doProcessInvoke(Observable<String> tsk, final String method) {
        // Upstream work runs on the io scheduler and results arrive on the main thread, so
        // handlers can update views.
        tsk.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(java.lang.String result) throws Exception {
                        if (result != null)
                            sendDataActoin(result, method);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }

    public synchronized void register(Object object) {
        subscribers.add(object);

    }

    public void removeAll() {

        if (subscribers != null) {
            subscribers.clear();
        }
    }

    public void sendDataActoin(Object object, String method) {
        for (Object _ObserverObject : subscribers) {
            checkSubscriberAnnotationMethod(_ObserverObject, object, method);
        }

    }

    public void sendDataActoin(Object data, String method, Class clazz) {
        for (Object _ObserverObject : subscribers) {
            Class subClazz = _ObserverObject.getClass();
            // Class names are compared exactly, so instances of subclasses of clazz are skipped.
            if (subClazz.getName().equals(clazz.getName()))
                checkSubscriberAnnotationMethod(_ObserverObject, data, method);
        }
    }

    public synchronized void unRegister(Object object) {
        subscribers.remove(object);
    }

}
