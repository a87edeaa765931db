package ru.prideren.data.repository;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Reads the claims of a JWT's payload. The signature is the server's business and is not checked. */
public class JwtDecoder {

    public static Map<String, Object> decode(String jwt) {
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            throw new IllegalArgumentException("Not a JWT");
        }
        byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new Gson().fromJson(new String(payload, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
    }
}
