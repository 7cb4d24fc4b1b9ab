package app.obbebex.desktop

import org.json.JSONObject

// · Вызов ядра: запрос и ответ — JSON.
interface Backend { fun call(request: JSONObject): JSONObject }
