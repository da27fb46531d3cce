/*
 * Wraps the lookup lists returned by the server, each a NomenclatorResult with ro and en arrays.
 * getNewInstance returns an empty Rezultate.
 */
package com.hm.eJobsUsers.data;

import java.io.Serializable;

public class NomenclatorResponse extends BaseResponse {
    public Rezultate getNewInstance() {
        return new Rezultate();
    }

    public Rezultate rezultate;

    public NomenclatorResponse() {
    }

    public static class Rezultate implements Serializable {
        public NomenclatorResult departamente, niveleducatie, nivelcariera, industrii,
                limba, nivellimba, nivelstudii, moneda, orase, starecivila, tipjob;
    }
}
