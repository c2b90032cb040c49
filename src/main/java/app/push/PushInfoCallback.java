/*
 * Result handler for FcmDao.setAppPushInfo, called from applyLoginResult. Both outcomes end
 * without side effects, so a failed upload changes neither the login nor the stored push flags.
 */
package app.push;

import com.galvidor.casamia.core.dao.FcmDao;

import java.util.Objects;

import api.ApiCallback;

import util.LogConfig;

public final class PushInfoCallback implements ApiCallback {
    @Override
    public final void onSuccess(Object obj) {
        FcmDao.AppPushInfo.Result result = (FcmDao.AppPushInfo.Result) obj;
    }

    @Override
    public final void onFailure(RuntimeException runtimeException) {
        Objects.toString(runtimeException);
        int logLevel = LogConfig.level;
    }
}
