package app.obbebex.desktop

// · Текущее действие «назад»; по умолчанию ничего не делает (false).
object Back { @Volatile var action: () -> Boolean = { false } }
