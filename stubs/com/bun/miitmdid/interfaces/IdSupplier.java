// Stand-in for the MSA OAID SDK identifier supplier (the SDK can't be had here).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    boolean isSupported();

    String getOAID();
}
