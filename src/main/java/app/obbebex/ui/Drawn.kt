package app.obbebex.ui

/** Draw state of one lane: position, fade, dot queues each way and curve cache. */
internal class Drawn(var lane: Lane, var slot: Float) {
    /**
     * A new lane starts at its slot with alpha 0, so it fades in there.
     */
    var y = slot
    var alpha = 0f
    var gone = false
    var downOwed = 0.0
    var upOwed = 0.0
    val down = ArrayDeque<Dot>()
    val up = ArrayDeque<Dot>()
    val curves = HashMap<Long, Curve>(2)
}
