/*
 * Remote contract for the bus: it invokes methods on named models, queries a model's language and
 * existence, and runs several invocations in one request.
 */
package com.calrovik.client.kcbus;

import java.util.Map;

public interface KCBusInterface {

    /***********************************
     *
     * call other model's method
     *
     * ************************************/
    public Object invoke(String modelid, String methodid, Object[] args) throws Exception;


    /**
     * Same as invoke, but the call runs with the thread marked as a system thread.
     */
    public Object invoke_AsSystemThread(String modelid, String methodid, Object[] args) throws Exception;
    /***********************************
     *
     * get some model's lang
     *
     * ************************************/
    public String getLang(String modelid);

    /***********************************
     *
     * whether the model exists
     *
     * ************************************/
    public boolean hasModel(String modelid);


    /**
     * Maps caller-chosen keys to KCInvokeObject values, and returns the same keys mapped to each
     * call's result.
     */
    public Map batchinvoke(Map invokeobjs) throws Exception;
}
