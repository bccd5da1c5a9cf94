package com.obtetro.coloringbynumber.appInterface;

/**
 * Actions of the share page after a picture is finished.
 */
public interface IShareTemplateListener {

    void onShareNext();

    void onShareClose();

    void onShareJoinComment(String url);

    void onShareClockIn(String name);
}
