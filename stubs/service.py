#!/usr/bin/env python3
"""A plain stand-in for the VPN service engine, which cannot be had here.

It speaks desktop/Service.kt's protocol on the Unix socket given as its argument, one JSON object
per line each way, one call per connection. It tunnels nothing: catalogues are fetched from the URL
given (or taken as pasted text) and parsed, and `connect` probes each saved link's host:port with
real TCP connects; every answer is computed from the input and from what the probes saw.
Saved data lives in <socket>.json.  Usage: python3 service.py /path/to/socket
"""
import base64, json, math, os, queue, re, signal, socket, socketserver, ssl, sys, threading, time
import http.client, urllib.error, urllib.parse, urllib.request

SCHEMES = {"vless", "trojan", "ss", "hy2", "hysteria2", "tuic", "socks", "socks5"}
PROOF_TOTAL = 256 * 1024          # what the proving progress counts toward
PROVE_ROUNDS, PROVE_GAP = 3, 0.4  # probe rounds of one proving attempt, and the pause before each
ROUND_S = 2.5                     # pause between probe rounds while on
KEEP = 50                         # receipts (and first-byte samples per path) kept
HOST = re.compile(r"^(\*\.)?([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\.)*[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?$")
NETERR = ((socket.gaierror, "dial tcp: lookup {host}: no such host"),  # first match wins
          (socket.timeout, "dial tcp {where}: i/o timeout"),
          (ssl.SSLCertVerificationError, "tls: failed to verify certificate: x509: {why}"),
          (ssl.SSLError, "tls: {why}"),
          (ConnectionRefusedError, "dial tcp {where}: connect: connection refused"),
          (http.client.RemoteDisconnected, "read tcp {where}: unexpected EOF"),
          (ConnectionResetError, "read tcp {where}: connection reset by peer"),
          (object, "dial tcp {where}: {why}"))

def now_ms():
    return int(time.time() * 1000)

def b64(s):
    s = "".join(s.split()).replace("-", "+").replace("_", "/")
    return base64.b64decode(s + "=" * (-len(s) % 4), validate=True)

def neterr(e, where):
    """An OS / TLS error in the words catalogueProblem (ui/Model.kt) recognises."""
    text = next(t for kind, t in NETERR if isinstance(e, kind))
    why = getattr(e, "verify_message", None) or getattr(e, "reason", None) or getattr(e, "strerror", None) or e
    return text.format(host=where.rsplit(":", 1)[0], where=where, why=why)

class NoRedirect(urllib.request.HTTPRedirectHandler):
    def redirect_request(self, *a):  # only the URL the caller gave is fetched
        return None

def fetch(url):
    """(body, "") or (None, error)."""
    u = urllib.parse.urlsplit(url)
    where = u.netloc.rpartition("@")[2]
    where += "" if re.search(r":\d+$", where) else ":443" if u.scheme.lower() == "https" else ":80"
    try:
        req = urllib.request.Request(url, headers={"User-Agent": "stand-in"})
        with urllib.request.build_opener(NoRedirect).open(req, timeout=10) as r:
            return r.read(4 << 20).decode("utf-8", "replace"), ""
    except urllib.error.HTTPError as e:
        first = e.read(200).decode("utf-8", "replace").strip().splitlines()
        return None, f"HTTP {e.code}" + (f": {first[0][:80]}" if first else "")
    except urllib.error.URLError as e:
        return None, neterr(e.reason, where)
    except Exception as e:
        return None, neterr(e, where)

def endpoint(link):
    """(scheme, host, port, name, query) of a link, or None when it names no host:port."""
    try:
        u = urllib.parse.urlsplit(link)
        netloc = u.netloc
        if u.scheme.lower() == "ss" and "@" not in netloc:  # older form: base64 of method:pass@host:port
            netloc = b64(urllib.parse.unquote(netloc)).decode()
        p = urllib.parse.urlsplit("//" + netloc.rpartition("@")[2])
        if not p.hostname or not p.port:
            return None
        q = {k.lower(): v.lower() for k, v in urllib.parse.parse_qsl(u.query)}
        return u.scheme.lower(), p.hostname, p.port, urllib.parse.unquote(u.fragment).strip(), q
    except (ValueError, UnicodeDecodeError):
        return None

def rail(scheme, q):
    """The rail a link rides, from its kind and parameters."""
    if scheme in ("hy2", "hysteria2", "ss"):
        return "ss" if scheme == "ss" else "hy2"
    if q.get("security") == "reality":
        return "reality"
    if q.get("type") in ("ws", "grpc", "xhttp"):
        return q["type"]
    return "tls" if scheme == "trojan" or q.get("security") == "tls" else scheme

def parse(body):
    """({"links", "title", "provider"}, "") or (None, error)."""
    body, title, provider = body.lstrip("\ufeff").strip(), "", None
    if not body:
        return None, "empty catalogue"
    if body.startswith("{"):
        try:
            o = json.loads(body)
        except ValueError as e:
            return None, f"catalogue json: {e}"
        lines = o.get("links")
        lines = lines.splitlines() if isinstance(lines, str) else lines
        if not isinstance(lines, list):
            return None, "catalogue json: no links"
        lines, title = [str(x) for x in lines], str(o.get("title") or "")
        provider = o.get("provider") if isinstance(o.get("provider"), dict) else None
    elif "://" in body:
        lines = body.splitlines()
    else:
        try:
            lines = b64(body).decode("utf-8").splitlines()
        except ValueError:
            lines = []
        if not any("://" in x for x in lines):
            return None, "neither JSON nor links"
    lines = [x.strip() for x in lines if "://" in x]
    good = [x for x in lines if x.split("://")[0].lower() in SCHEMES and endpoint(x)]
    if not good:
        return None, "no supported paths" if lines else "empty catalogue"
    return {"links": good, "title": title, "provider": provider}, ""

def do_import(inp):
    """The Fetched answer for a URL or pasted catalogue."""
    inp = (inp or "").strip()
    url = inp.lower().startswith(("http://", "https://")) and not any(c.isspace() for c in inp)
    body, err = fetch(inp) if url else (inp, "")
    cat, err = parse(body) if not err else (None, err)
    if err:
        return {"ok": False, "text": "", "paths": 0, "title": "", "error": err, "source": inp}
    title = cat["title"] or (urllib.parse.urlsplit(inp).hostname or "" if url else "")
    out = {"ok": True, "text": "\n".join(cat["links"]), "paths": len(cat["links"]), "title": title,
           "error": "", "source": inp}
    if cat["provider"] is not None:
        out["provider"] = cat["provider"]
    return out

def probe(host, port):
    """One real probe: TCP connect, a short request, then read what comes back for a moment."""
    t0, where = time.monotonic(), f"[{host}]:{port}" if ":" in host else f"{host}:{port}"
    ms = lambda: int((time.monotonic() - t0) * 1000)
    try:
        s = socket.create_connection((host, port), timeout=2)
    except OSError as e:
        sig = "reset" if isinstance(e, ConnectionRefusedError) else \
            "blackhole" if isinstance(e, socket.timeout) else "handshake"
        return {"ok": False, "conn": ms(), "fb": -1, "up": 0, "down": 0, "error": neterr(e, where),
                "sig": sig, "end": "timeout" if sig == "blackhole" else ""}
    conn, fb, down, end = ms(), -1, 0, ""
    ask = f"GET / HTTP/1.0\r\nHost: {where}\r\n\r\n".encode()
    with s:
        try:
            s.sendall(ask)
            s.settimeout(1)
            while down < 65536:
                chunk = s.recv(65536 - down)
                if not chunk:
                    break
                fb, down = fb if fb >= 0 else ms(), down + len(chunk)
        except socket.timeout:
            end = "timeout"
        except OSError:
            pass
    return {"ok": True, "conn": conn, "fb": fb, "up": len(ask), "down": down, "error": "", "sig": "",
            "end": end}

def make_paths(links):
    """One path per link; ids are the link's name, else host:port, made unique with #2, #3..."""
    out, seen = [], {}
    for e in filter(None, map(endpoint, links)):
        scheme, host, port, name, q = e
        server = f"[{host}]:{port}" if ":" in host else f"{host}:{port}"
        base = name or server
        seen[base] = seen.get(base, 0) + 1
        out.append({"id": base if seen[base] == 1 else f"{base}#{seen[base]}", "rail": rail(scheme, q),
                    "server": server, "host": host, "port": port, "ok": 0, "bad": 0, "fbs": [], "up": 0,
                    "down": 0, "tripped": "", "answer_ms": 0, "answer_n": 0})
    return out

class Engine:
    def __init__(self, file):
        self.file, self.lock, self.gen = file, threading.Lock(), 0
        self.saved = {"source": "", "title": "", "paths": 0, "text": "", "updatedMs": 0, "provider": "",
                      "autostart": False, "direct": ""}
        try:
            with open(file) as f:
                self.saved.update(json.load(f))
        except (OSError, ValueError):
            pass
        self.state, self.progress, self.live = {"state": "off"}, {"bytes": 0, "total": 0}, None

    def persist(self):  # under the lock
        with open(self.file + ".tmp", "w") as f:
            json.dump(self.saved, f)
        os.replace(self.file + ".tmp", self.file)

    def answer(self, req):
        op = req.get("op")
        if op == "import":
            return do_import(str(req.get("input") or ""))
        if op == "save":
            f = do_import(str(req.get("source") or ""))
            if f["ok"]:
                with self.lock:
                    self.keep(f)
            return {"ok": f["ok"], "error": f["error"]}
        with self.lock:
            if op == "version":
                return {"text": f"stand-in 1 (python {sys.version.split()[0]})"}
            if op == "state":
                return dict(self.state)
            if op in ("progress", "status"):
                return {"text": json.dumps(self.progress if op == "progress" else self.status())}
            if op == "prefs":
                return {k: self.saved[k] for k in
                        ("source", "title", "paths", "updatedMs", "provider", "autostart", "direct")}
            if op == "autostart":
                self.saved["autostart"] = bool(req.get("on"))
                self.persist()
                return {"ok": True}
            if op == "direct":
                return self.direct(str(req.get("input") or ""))
            if op in ("connect", "disconnect"):  # a new generation: whatever ran before stops
                self.gen += 1
                self.state = {"state": "loading" if op == "connect" else "off"}
                self.progress, self.live = {"bytes": 0, "total": 0}, None
                if op == "connect":
                    threading.Thread(target=self.run, args=(self.gen,), daemon=True).start()
                return {"ok": True}
        return {"ok": False, "error": "unknown op"}

    def keep(self, f):  # under the lock
        self.saved.update(source=f["source"], title=f["title"], paths=f["paths"], text=f["text"],
                          updatedMs=now_ms(), provider=json.dumps(f["provider"]) if "provider" in f else "")
        self.persist()

    def direct(self, text):  # under the lock
        names = []
        for n in filter(None, re.split(r"[\s,;]+", text)):
            name = n.lower().rstrip(".")
            if len(name) > 253 or not HOST.match(name):
                return {"ok": False, "error": f"bad host: {n}"}
            names += [name] if name not in names else []
        self.saved["direct"] = "\n".join(names)
        self.persist()
        return {"ok": True}

    def status(self):  # under the lock
        live = self.live
        if self.state["state"] != "on" or live is None:
            return {}
        now, paths = now_ms(), []
        for p in live["paths"]:
            fbs, n = sorted(p["fbs"]), p["ok"] + p["bad"]
            paths.append({"id": p["id"], "rail": p["rail"], "server": p["server"],
                          "leader": p["id"] == live["leader"], "deliv_mean": p["ok"] / max(1, n), "receipts": n,
                          "p90_first_byte_ms": fbs[math.ceil(0.9 * len(fbs)) - 1] if fbs else 0,
                          "tripped": p["tripped"], "tripped_left_ms": max(0, live["next"] - now) * bool(p["tripped"]),
                          "served": p["ok"], "blocked": p["bad"], "up_bytes": p["up"], "down_bytes": p["down"],
                          "exit": "", "answer_ms": p["answer_ms"], "answer_n": p["answer_n"]})
        return {"leader": live["leader"], "flows": live["flows"], "paths": paths,
                "recent_receipts": live["receipts"], "served": sum(p["served"] for p in paths),
                "blocked": sum(p["blocked"] for p in paths), "slept": 0}

    def record(self, live, p, r):  # under the lock
        p["up"], p["down"] = p["up"] + r["up"], p["down"] + r["down"]
        if r["ok"]:
            p["ok"], p["answer_n"], p["answer_ms"], p["tripped"] = p["ok"] + 1, p["answer_n"] + 1, r["conn"], ""
            p["fbs"] = (p["fbs"] + [r["fb"] if r["fb"] >= 0 else r["conn"]])[-KEEP:]
            live["leader"] = live["leader"] or p["id"]
        else:
            p["bad"] += 1
            p["tripped"] = {"reset": "refused", "blackhole": "timeout"}.get(r["sig"], "unreachable")
            if live["leader"] == p["id"]:  # the leader fell: the quickest path still answering leads
                up = sorted((q for q in live["paths"] if q["answer_n"] and not q["tripped"]),
                            key=lambda q: q["answer_ms"])
                live["leader"] = up[0]["id"] if up else p["id"]
        live["flows"] += 1
        live["receipts"] = (live["receipts"] + [{
            "path": p["id"], "at_ms": now_ms(), "down": r["down"], "first_byte_ms": r["fb"], "sig": r["sig"],
            "end": r["end"], "explore": p["id"] != live["leader"]}])[-KEEP:]

    def round(self, gen, live, share=None):
        """Probes every path at once; (path, result) in the order they finished, None if superseded.
        share = (rounds done, rounds) while proving: each finished probe moves the progress on."""
        q, done, n = queue.Queue(), [], len(live["paths"])
        if gen != self.gen:
            return None
        for p in live["paths"]:
            threading.Thread(target=lambda p=p: q.put((p, probe(p["host"], p["port"]))), daemon=True).start()
        for i in range(n):
            p, r = q.get()
            with self.lock:
                if gen != self.gen:
                    return None
                self.record(live, p, r)
                if share:
                    self.progress = {"bytes": PROOF_TOTAL * (share[0] * n + i + 1) // (share[1] * n),
                                     "total": PROOF_TOTAL}
            done.append((p, r))
        with self.lock:
            live["next"] = now_ms() + int(ROUND_S * 1000)
        return done

    def put(self, gen, **kw):
        """Sets the fields only while the connect of generation gen is still the current one."""
        with self.lock:
            if gen == self.gen:
                for k, v in kw.items():
                    setattr(self, k, v)
            return gen == self.gen

    def run(self, gen):
        t0 = time.monotonic()
        with self.lock:
            saved = dict(self.saved)
        if not saved["source"]:
            return self.put(gen, state={"state": "failed", "reason": "NO_CATALOGUE", "detail": ""})
        fresh = do_import(saved["source"])  # refresh the catalogue; the saved copy serves when that fails
        with self.lock:
            if fresh["ok"] and gen == self.gen:
                self.keep(fresh)
        live = {"paths": make_paths((fresh["text"] if fresh["ok"] else saved["text"]).splitlines()),
                "leader": "", "flows": 0, "receipts": [], "next": 0}
        if not live["paths"]:
            return self.put(gen, state={"state": "failed", "reason": "CATALOGUE", "detail": fresh["error"]})
        err = ""
        for attempt in (1, 2, 3):
            if not self.put(gen, state={"state": "proving", "attempt": attempt, "error": err},
                            progress={"bytes": 0, "total": PROOF_TOTAL}):
                return
            answered = []  # (path, result) of every answer, in the order they came
            for k in range(PROVE_ROUNDS):
                time.sleep(PROVE_GAP)
                done = self.round(gen, live, (k, PROVE_ROUNDS))
                if done is None:
                    return
                answered += [(p, r) for p, r in done if r["ok"]]
                if not answered:  # nothing answered this round: the attempt has failed
                    err = done[-1][1]["error"]
                    break
            if answered:
                break
        else:
            return self.put(gen, state={"state": "failed", "reason": "ESTABLISH", "detail": err})
        # the leader (the first path that answered, unless it fell since) proves the tunnel with its answers
        p = next((q for q, _ in answered if q["id"] == live["leader"]), answered[0][0])
        mine = [r for q, r in answered if q is p]
        fbs = sorted(r["fb"] if r["fb"] >= 0 else r["conn"] for r in mine)
        proof = {"ok": True, "path": p["id"], "rail": p["rail"], "ms": int((time.monotonic() - t0) * 1000),
                 "first_byte_ms": fbs[len(fbs) // 2], "bytes": sum(r["up"] + r["down"] for r in mine),
                 "error": ""}
        if self.put(gen, state={"state": "on", "proof": proof, "since_ms": now_ms(),
                                "from_saved": not fresh["ok"]}, live=live):
            while time.sleep(ROUND_S) or self.round(gen, live) is not None:
                pass

class Handler(socketserver.StreamRequestHandler):
    def handle(self):
        try:
            ans = ENGINE.answer(json.loads(self.rfile.readline(1 << 20)))
        except Exception as e:
            ans = {"ok": False, "error": f"bad request: {e}"}
        self.wfile.write((json.dumps(ans) + "\n").encode())

if __name__ == "__main__":
    if len(sys.argv) != 2:
        sys.exit("usage: service.py /path/to/socket")
    path = sys.argv[1]
    if os.path.exists(path):
        os.unlink(path)
    ENGINE = Engine(path + ".json")
    server = socketserver.ThreadingUnixStreamServer(path, Handler)
    server.daemon_threads = True
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))  # a stop removes the socket file too
    try:
        server.serve_forever()
    finally:
        os.unlink(path)
