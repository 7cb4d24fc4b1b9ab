package app.obbebex.desktop

// · Отключение сервиса из корутины.
suspend fun disconnectService() {
    // Exceptions from Service.disconnect are not caught here and reach the caller.
    Service.disconnect()
}
