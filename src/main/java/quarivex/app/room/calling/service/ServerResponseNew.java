package quarivex.app.room.calling.service;

import com.google.gson.k;

class ServerResponseNew {

    static String getSucess() {
        k jsonObject = new k();
        jsonObject.a("result", "true");
        return jsonObject.toString();
    }

    static String getFailure() {
        k jsonObject = new k();
        jsonObject.a("result", "false");
        return jsonObject.toString();
    }
}
