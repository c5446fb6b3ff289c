/*
 * Serializable holder for one invocation's model id, method id and arguments, used as the value
 * type of a batch invoke.
 */
package com.calrovik.client.kcbus;

import java.io.Serializable;

public class KCInvokeObject implements Serializable {
    private String m_modelid = null;
    private String m_methodid = null;
    /**
     * The arguments array is stored as given, so invoking may replace its elements in place.
     */
    private Object[] m_args = null;

    public KCInvokeObject(String modelid, String methodid, Object[] args) {
        m_modelid = modelid;
        m_methodid = methodid;
        m_args = args;
    }

    public String getModelId() {
        return m_modelid;
    }

    public String getMethodId() {
        return m_methodid;
    }

    public Object[] getArgs() {
        return m_args;
    }

}
