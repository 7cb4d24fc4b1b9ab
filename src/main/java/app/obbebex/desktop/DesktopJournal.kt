package app.obbebex.desktop

import android.content.Context
import app.obbebex.core.Core
import app.obbebex.core.Proof
import app.obbebex.core.Status
import app.obbebex.vpn.Journal
import app.obbebex.vpn.Tunnel
import app.obbebex.vpn.TunnelState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// · Desktop: журнал туннеля. Слушает Tunnel.state и пишет события в Journal;
//   раз в ~15 с, пока туннель включён и есть согласие, добавляет снимок статуса.
object DesktopJournal {
    private val ctx = Context()
    /**
     * SupervisorJob lets one failing loop die without cancelling the other.
     */
    private val ears = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var journal: Journal? = null
    private val startedMs = System.currentTimeMillis()
    private var was: TunnelState = TunnelState.Off
    private var attempt = 1  // номер текущей попытки
    private var failLogged = 0  // до какой попытки уже записали неудачу
    private var failedLogged: TunnelState.Failed? = null  // последний залогированный Failed
    private var last: Status? = null  // последний снимок с непустыми путями

    fun consent(): Boolean? = Journal.consent(ctx)
    fun setConsent(yes: Boolean) = Journal.setConsent(ctx, yes)
    fun isOrden(source: String?) = Journal.isOrden(source)

    // · Состояние туннеля → события журнала; каждые 15 с — снимок статуса.
    fun start() {
        ears.launch {
            Tunnel.state.collect { onState(it) }
        }
        ears.launch {
            while (true) {
                delay(Journal.TICK_MS)
                runCatching { tick() }  // сбой тика не останавливает цикл
            }
        }
    }

    // · stopping — пользователь нажал «Стоп»: следующий уход из On
    //   пишется с причиной "user", а не "service".
    private var userStop = false
    @Synchronized fun stopping() { userStop = true }

    // · Смена источника пересоздаёт журнал; null — журнала нет.
    @Synchronized fun source(s: String?) {
        if (s == source) return
        source = s
        journal = s?.let { Journal.of(ctx, it) { "" } }
    }
    private var source: String? = null

    @Synchronized private fun onState(now: TunnelState) {
        // · Failed(PERMISSION) сразу после On пропускаем: состояние не меняем.
        if (was is TunnelState.On && now is TunnelState.Failed && now.reason == TunnelState.Reason.PERMISSION) return
        val prev = was
        was = now
        // The state is tracked even with no journal, so a journal set later still sees the right
        // previous state.
        val j = journal ?: return
        if (now is TunnelState.Proving) {
            // Entering Proving from another state resets the counters, so numbers from an earlier
            // run don't hide new failures.
            if (prev !is TunnelState.Proving) { attempt = 1; failLogged = 0 }
            attempt = now.attempt
            val e = now.error
            // An error on attempt N reports attempt N-1. For example, attempt 3 with an error logs
            // failure 2 once, only if failLogged < 2.
            if (e.isNotEmpty() && now.attempt - 1 > failLogged) {
                failLogged = now.attempt - 1
                // · неудачную попытку пишем один раз на её номер
                j.proof(Proof(false, 0, 0, 0, "", "", e), failLogged)
                if (j.due()) send(j)
            }
        } else if (now is TunnelState.On) {
            if (prev !is TunnelState.On) {
                // · seen: туннель поднят больше чем за минуту до старта приложения
                val seen = prev !is TunnelState.Proving &&
                    now.sinceMs in 1 until startedMs - 60_000
                j.proof(
                    now.proof,
                    if (prev is TunnelState.Proving) attempt else 1,
                    if (seen) "seen" else "",
                )
                // A new On period starts with no user stop and no snapshot from the previous one.
                userStop = false
                last = null
                send(j)
            }
        } else if (now is TunnelState.Failed) {
            // A drop from On is written as down with the failure reason before the problem itself.
            if (prev is TunnelState.On) down(j, now.reason.name.lowercase())
            // · один и тот же Failed пишем один раз
            if (now != failedLogged) {
                failedLogged = now
                // With reason TIMEOUT and an empty detail this gives "timeout". The text is capped
                // at 48 characters.
                j.problem((now.reason.name.lowercase() + " " + now.detail).trim().take(48))
                send(j)
            }
        } else if (prev is TunnelState.On) {
            down(j, if (userStop) "user" else "service")
        }
        // Any non-Failed state clears this, so the same Failed seen again later is written again.
        if (now !is TunnelState.Failed) failedLogged = null
    }

    // · Уход из On с причиной и последним снимком статуса.
    private fun down(j: Journal, reason: String) {
        j.down(reason, last)
        userStop = false
        last = null
        send(j)
    }

    @Synchronized private fun tick() {
        val j = journal ?: return
        if (was !is TunnelState.On) return
        if (Journal.consent(ctx) == true) {
            val s = Core.status()
            // Snapshots with empty paths don't overwrite last, so down reports the latest one that
            // had paths.
            if (s.paths.isNotEmpty()) last = s
            j.look(s)
            if (j.due()) send(j)
        }
    }

    // · Отправка журнала в отдельном потоке; ошибки отправки игнорируются.
    //   В тестах подменяется.
    internal var sender: (Journal) -> Unit = { j ->
        Thread { runCatching { j.send() } }.start()
    }
    /**
     * Calls go through sender so tests can replace it.
     */
    private fun send(j: Journal) = sender(j)

    // · Для тестов: подача состояния и одиночный тик без циклов.
    internal fun stateForTest(s: TunnelState) = onState(s)
    internal fun tickForTest() = tick()
}
