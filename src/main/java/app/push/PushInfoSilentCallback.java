/*
 * Push-info API callback that changes no state; success only casts to FcmDao.AppPushInfo.Result,
 * so null passes and any other type throws ClassCastException.
 */
package app.push;

import com.galvidor.casamia.core.dao.FcmDao;

import java.util.Objects;

import api.ApiCallback;
import util.AppConstants;

public final class PushInfoSilentCallback implements ApiCallback {
    @Override
    public final void onFailure(RuntimeException re) {
        Objects.toString(re);
        int logLevel = AppConstants.logLevel;
    }

    @Override
    public final void onSuccess(Object obj) {
        FcmDao.AppPushInfo.Result result = (FcmDao.AppPushInfo.Result) obj;
    }
}
