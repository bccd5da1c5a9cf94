// Stand-in for the ad-mediation SDK's init callback (the SDK can't be had here).
package com.mitavio.sdk;

import com.mitavio.sdk.utils.error.Error;

public interface InitCallback {

    void onSuccess();

    void onError(Error error);
}
