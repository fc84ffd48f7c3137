/*
 * Builds the two fixed replies the server sends: a JSON object whose single result property is the
 * string true or false.
 */
package quarivex.app.room.calling.service;

import com.google.gson.JsonObject;

class ServerResponseNew {

    static String getSucess() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("result", "true");
        return jsonObject.toString();
    }

    static String getFailure() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("result", "false");
        return jsonObject.toString();
    }
}
