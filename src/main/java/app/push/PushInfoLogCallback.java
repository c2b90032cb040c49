/*
 * Push-info API callback that changes no state. On success it needs a non-null
 * FcmDao.AppPushInfo.Result: null throws NullPointerException at toString, and another type throws
 * ClassCastException.
 */
package app.push;

import com.galvidor.casamia.core.dao.FcmDao;

import java.util.Objects;

import api.ApiCallback;
import util.AppConstants;

public final class PushInfoLogCallback implements ApiCallback {
    @Override
    public final void onFailure(RuntimeException re) {
        Objects.toString(re);
        int logLevel = AppConstants.logLevel;
    }

    @Override
    public final void onSuccess(Object obj) {
        FcmDao.AppPushInfo.Result result = (FcmDao.AppPushInfo.Result) obj;
        result.toString();
        int logLevel = AppConstants.logLevel;

    }

}
