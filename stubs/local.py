#!/usr/bin/env python3
"""A tiny local server standing in for the sites the program reaches, which cannot be had here.

GET serves files from DIR (the providers listing, catalogues); a POST to any path is the report
endpoint: its body is appended as one line to DIR/reports.jsonl and answered with 200.

Usage: python3 local.py PORT DIR   (listens on 127.0.0.1:PORT only)
"""
import functools, json, os, sys, threading
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

LOCK = threading.Lock()


class Handler(SimpleHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        try:
            line = json.dumps(json.loads(body), ensure_ascii=False)
        except ValueError:
            line = " ".join(body.splitlines())
        with LOCK, open(os.path.join(self.directory, "reports.jsonl"), "a", encoding="utf-8") as f:
            f.write(line + "\n")
        self.send_response(200)
        self.send_header("Content-Length", "0")
        self.end_headers()


if __name__ == "__main__":
    if len(sys.argv) != 3:
        sys.exit("usage: local.py PORT DIR")
    handler = functools.partial(Handler, directory=sys.argv[2])
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), handler).serve_forever()
