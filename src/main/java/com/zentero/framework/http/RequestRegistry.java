package com.zentero.framework.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Requests handles manage/registry, such as to mark cancel the unfinished
 * request handles when an activity onDestroy.
 */
public final class RequestRegistry {

    private static RequestRegistry instance;

    /**
     * Only reachable Contexts keep their handle lists; each handle holds its task weakly, so
     * listing it does not keep the task alive.
     */
    private WeakHashMap<Context, List<RequestHandle.WeakRequestHandle>> handlesByContext = new WeakHashMap<Context, List<RequestHandle.WeakRequestHandle>>();

    private RequestRegistry() {
    }

    /**
     * Get RequestRegistry's single instance
     *
     * @return The internal single aspect
     */
    private static RequestRegistry getInstance() {
        // instance is not volatile, so this double-checked lazy init relies on the monitor for its
        // ordering.
        if (instance == null) {
            synchronized (RequestRegistry.class) {
                if (instance == null) {
                    instance = new RequestRegistry();
                }
            }
        }

        return instance;
    }

    /**
     * To cancel all requests and clean up in given context.
     *
     * @param context To abort all requests in its binding context
     */
    private void cancelHandles(Context context) {
        // getHandles() creates an empty list for an unseen Context, which the remove() below then
        // drops again.
        for (RequestHandle.WeakRequestHandle handle : getHandles(context)) {
            if (!handle.isFinished()) {
                // Finished handles, including ones whose task was collected, are skipped.
                handle.cancel();
            }
        }
        // The list is dropped after cancelling, so later requests on the same Context start a
        // fresh list.
        handlesByContext.remove(context);
    }

    /**
     * To get all requests of a particular context.
     *
     * @param context Query & contextual
     * @return List cached context all requests
     */
    private List<RequestHandle.WeakRequestHandle> getHandles(Context context) {
        List<RequestHandle.WeakRequestHandle> requestHandles = handlesByContext
                .get(context);

        // Creates the list on first use, so callers never get null.
        if (requestHandles == null) {
            requestHandles = new ArrayList<RequestHandle.WeakRequestHandle>();
            handlesByContext.put(context, requestHandles);
        }

        return requestHandles;
    }

    /**
     * To cancel all the requests and cache clean up in the given context.
     *
     * @param context  To abort all requests in its binding context
     */
    public static void cancelAll(Context context) {
        getInstance().cancelHandles(context);
    }

    /**
     * Add requests to the cache in a given context
     *
     * @param context  To be added in its binding context
     * @param req Need to be added request
     */
    static void register(Context context,
                         RequestHandle.WeakRequestHandle req) {
        // The lists are plain ArrayLists with no locking; register and cancelAll are expected to
        // run on one thread.
        getInstance().getHandles(context).add(req);
    }
}
