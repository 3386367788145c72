/*
 * Sends a request object as JSON to Constant.ServiceUrl plus the method name, then reads the whole
 * answer. It records the answer's "state"; only when that equals State_0 does it parse the same
 * answer into model. Subclasses call post and expose model, so callers must run the request before
 * reading returnState or the model.
 */
package com.peltera.CaringStar.Logic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltera.CaringStar.Util.Constant;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * 以JSON调用服务器接口, 保存应答的state和数据
 */
public class BaseDAL<T> {
    /**
     * This stays -1 until an answer has been read, including when the first call fails with
     * IOException.
     */
    private int state = -1;
    protected T model;

    protected String post(String method, Object request, Class<T> modelClass) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Constant.ServiceUrl + method).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(new Gson().toJson(request).getBytes("UTF-8"));
            out.close();
            // The "\\A" delimiter makes next() return the whole stream as one token.
            String result = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            JsonObject answer = JsonParser.parseString(result).getAsJsonObject();
            state = answer.get("state").getAsInt();
            if (state == Constant.State_0) {
                // The whole answer, "state" included, maps onto modelClass. When state is not 0,
                // model keeps its previous value.
                model = new Gson().fromJson(answer, modelClass);
            }
            return result;
        } catch (IOException e) {
            // On IOException the result is null, and state and model are left as they were.
            return null;
        }
    }

    public int returnState() {
        return state;
    }
}
