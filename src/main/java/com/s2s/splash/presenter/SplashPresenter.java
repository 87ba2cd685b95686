/*
 * Connects a splash view to an ad model built from the device info. start() asks the model for ads
 * with this presenter as listener; success hands the bean to the view, failure tells the view to
 * finish, and errors are only logged.
 */
package com.s2s.splash.presenter;

import android.util.Log;

import com.s2s.splash.model.AdRequestImpl;
import com.s2s.splash.model.AdRequester;
import com.s2s.splash.model.CommonBean;
import com.s2s.splash.model.DeviceInfo;
import com.s2s.splash.view.SplashCallback;

import java.util.List;

public final class SplashPresenter implements AdRequestImpl.AdListener
{
    AdRequester model;
    SplashCallback view;

    public SplashPresenter(SplashCallback splashCallback, DeviceInfo deviceInfo)
    {
        this.view = splashCallback;
        model = new AdRequestImpl(deviceInfo);
    }

    public final void setBaseUrl(String url)
    {
        model.setBaseUrl(url);
    }

    public final void reportShow(int adType, String adfrom)
    {
        // This presenter is the listener here too, so the outcome of a show report also reaches
        // onSuccess, onFailure or onError.
        model.reportShow(adType, adfrom, this);
    }

    @Override
    public final void onFailure()
    {
        view.onFinished();
    }

    @Override
    public final void onSuccess(CommonBean splashBean)
    {
        view.onAdLoaded(splashBean);
    }

    @Override
    public final void onError(String msg)
    {
        Log.i("III", msg);
    }

    public final void reportTracking(List<String> urls)
    {
        model.reportTracking(urls);
    }

    public final void start()
    {
        model.fetchAds(this);
    }
}
