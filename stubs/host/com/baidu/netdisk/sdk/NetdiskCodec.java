package com.baidu.netdisk.sdk;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Part of the netdisk app's stand-in (standin.NetdiskApp): the SDK's own codec for the data both
 * sides exchange, which is package-private in the SDK.
 */
public final class NetdiskCodec {

    private NetdiskCodec() {
    }

    public static JSONObject decode(String data) {
        return SDKService.decodeParams(data);
    }

    public static String encode(JSONObject json) {
        return Base64Codec.encode(new RC4().rc4String(Uri.encode(json.toString())));
    }
}
