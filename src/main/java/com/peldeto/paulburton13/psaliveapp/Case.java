/*
 * Serializable holder for one PSATopologyResponse, stored and read back through its setter and
 * getter.
 */
package com.peldeto.paulburton13.psaliveapp;

import com.melritix.apha.psa.PSATopologyResponse;

import java.io.Serializable;

public class Case implements Serializable{
    PSATopologyResponse response;
    public void setResponse(PSATopologyResponse t) {
        this.response = t;
    }

    public PSATopologyResponse getResponse() {
        return this.response;
    }
}
