/*
 * Turns an HTTP response body into a typed result for the okhttp wrapper's callbacks and shows
 * errors as toasts. convertResponse decodes the body and reads a JSON envelope of code, message,
 * optional iv and data. It decrypts data when an iv is present, maps it into T only when code is
 * 200, and otherwise yields null. onBefore, convertResponse and onAfter share the context and
 * showDialog fields to show and dismiss a loading dialog around the request, and onError handles
 * failures to reach the server.
 */
package com.bririlix.pasar.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.koma.okhttp.OkHttpManager;
import com.koma.okhttp.callback.AbsCallback;
import com.koma.okhttp.request.BaseRequest;
import com.bririlix.pasar.R;
import com.bririlix.pasar.model.HttpResponse;
import com.wdjk.jrweidlib.utils.AesUtil;
import com.wdjk.jrweidlib.utils.DecodeUtil;
import com.wdjk.jrweidlib.utils.LogUtil;
import com.wdjk.jrweidlib.utils.ToastUtil;
import com.wdjk.jrweidlib.view.LoadingDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseCallback<T> extends AbsCallback<T> {
    private Context context;
    /**
     * Consulted only when type is null, because convertResponse checks type first.
     */
    private TypeReference<T> parser;
    private Class<T> type;
    /**
     * The loading dialog is shown only when this is true and context is set; onBefore also
     * requires an Activity context, while the dismiss calls do not.
     */
    private boolean showDialog = false;

    public JsonResponseCallback(Class<T> type){
        this.type = type;
    }

    @Override
    public T convertResponse(Response response) throws IOException, UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        ResponseBody body = response.body();
        String responseStr = body.string();
        // An empty body returns null before any decoding, so the dialog dismissal further down is
        // not reached on that path.
        if (TextUtils.isEmpty(responseStr)) {
            return null;
        }
        responseStr = DecodeUtil.decode(responseStr);
        JSONObject jsonObject = new JSONObject(responseStr);
        int code = jsonObject.optInt("code", 0);
        // Without a "message" the default text ends with the code, e.g. {"code":500} gives a
        // message ending in 500.
        final String message = jsonObject.optString("message", "错误代码"+code);
        String iv = jsonObject.optString("iv", "");
        // A missing "data" is empty, so an error code without it still shows the server message.
        String data = jsonObject.optString("data");
        // An empty iv means data is used as plain text; otherwise it is decrypted with that iv
        // before parsing.
        if (!TextUtils.isEmpty(iv)) {
            data = AesUtil.decrypt(data, iv);
        }

        LogUtil.log("code-->"+code+"   message-->"+message);

        if (showDialog && context != null) {
            // 关闭progressDialog
            LoadingDialog.dismiss(context);
        }

        // Branches are tried in order. String returns the data text unparsed, HttpResponse parses
        // the whole decoded envelope rather than data, any other class parses data, and parser is
        // used only when type is null. If none apply, the method falls through to null.
        if (code == 200) {
            if (type == String.class) {
                return (T) data;
            } else if (type == HttpResponse.class) {
                return JSON.parseObject(responseStr, type);
            } else if (type != null) {
                return JSON.parseObject(data, type);
            } else if (parser != null) {
                return JSON.parseObject(data, parser);
            }
        } else {
            // Posting to a Handler on the main looper runs the toast on the UI thread, whichever
            // thread convertResponse was called on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(OkHttpManager.getContext(), message);
                }
            });
        }

        return null;
    }

    @Override
    public void onError(boolean isFromCache, Call call, Response response, Exception exception){
        if (exception != null) {
            LogUtil.log("error--->"+exception.getMessage());
        }
        // The toast always shows the fixed server-unreachable string; the exception text goes only
        // to the log.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(OkHttpManager.getContext(), R.string.server_unconnect);
            }
        });
    }

    @Override
    public void onBefore(BaseRequest request){
        super.onBefore(request);
        if (showDialog && context != null && context instanceof Activity) {
            // 弹出progressDialog
            LoadingDialog.show(context);
        }
    }

    @Override
    public void onAfter(boolean isFromCache, T model, Call call, Response response, Exception exception){
        super.onAfter(isFromCache, model, call, response, exception);
        if (showDialog && context != null) {
            // 关闭progressDialog
            LoadingDialog.dismiss(context);
        }
    }
}
