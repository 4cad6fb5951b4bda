#!/usr/bin/env python3
"""Stand-ins for the servers the launcher talks to, which can't be had here (python3 standard library).

- The device service (http://127.0.0.1:1333/v2/...) with the download proxy it names
  (/http/proxy/..., /aws/proxy/...) on the same port: device IP, process table, force stop,
  install (file and sha1 checked, package recorded), restore of external data (file copied into
  <restore dir>/<package>/), proxy downloads with SSE progress.
- The game-center server (the paths of com.og.common.Constants) and its file store: plain files
  under /files/<name> and S3-style GET /<bucket>/<key>. Requests carrying a token are checked
  (MD5 hex of the body without the token).

Both serve the JSON data file they are started with; "{server}" in it stands for the game-center
origin. What they receive (events, installs, stops, restores) is listed by GET /records on either
port; POST /state on the device port changes while running the device's "ip", "proxy", "install"
(false: installs are refused), "file_delay" (seconds before each file is served), "no_length"
(files are sent with no Content-Length, to the end of the connection) and "stall" (the proxy
sends half a file, then nothing for a minute).

usage: stand_ins.py DATA.json [--server-port N] [--device-port N] [--restore-dir DIR]
Prints "ready <game-center origin>" once both listen.
"""
import argparse
import base64
import hashlib
import json
import os
import re
import shutil
import threading
import time
import urllib.request
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

records = []
lock = threading.Lock()
GAME_CENTER = re.compile(r"/api/openapi/(game_center|activity)/(\w+)$")


def record(path, body):
    with lock:
        records.append({"path": path, "body": body})


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    data = {}
    state = {}
    restore_dir = ""

    def log_message(self, fmt, *args):
        pass

    def send(self, code, body, ctype="application/json", length=None):
        if isinstance(body, (dict, list)):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body) if length is None else length))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def reply(self, succeed, data=None):
        self.send(200, {"succeed": succeed, "data": data})

    def do_GET(self):
        path = self.path.split("?")[0]
        if path == "/records":
            with lock:
                return self.send(200, list(records))
        content = file_content(self.data, path)
        time.sleep(self.state.get("file_delay", 0))
        if content is None:
            return self.send(404, b"not found", "text/plain")
        if self.state.get("no_length"):
            self.send_response(200)
            self.send_header("Connection", "close")
            self.end_headers()
            self.close_connection = True
            if self.command != "HEAD":
                self.wfile.write(content)
            return
        self.send(200, content, "application/octet-stream")

    do_HEAD = do_GET

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        body = json.loads(raw or "{}")
        path = self.path.split("?")[0]
        match = GAME_CENTER.search(path)
        try:
            if match:
                return self.game_center(match.group(2), raw, body)
            if path == "/state":
                self.state.update(body)
                return self.reply(True)
            if path.startswith("/v2/"):
                return self.device(path, body)
            if "/proxy/" in path:
                return self.proxy(path, body)
            self.send(405, b"not allowed", "text/plain")
        except Exception as e:  # an error reply, never a dropped connection
            self.send(500, str(e).encode(), "text/plain")

    def game_center(self, name, raw, body):
        token = body.get("token")
        if token is not None:
            unsigned = re.sub(r',"token":"[0-9a-f]*"}$', "}", raw)
            if hashlib.md5(unsigned.encode()).hexdigest() != token:
                return self.send(200, {"code": 401, "msg": "bad token"})
        data = {}
        if name == "folderList":
            data = {"list": self.data.get("folders", [])}
        elif name in ("appList", "promotionList"):
            items = self.data.get("games" if name == "appList" else "promotions", [])
            start = (body.get("page", 1) - 1) * body.get("limit", 10)
            data = {"list": items[start:start + body.get("limit", 10)], "count": len(items)}
        elif name == "appExternalData":
            data = self.data.get("external_data", {}).get(body.get("package_name"))
        else:
            record(name, body)
        self.send(200, {"code": 200, "msg": "ok", "data": data})

    def device(self, path, body):
        pkg = body.get("package_name")
        if path == "/v2/common/get_ip":
            return self.reply(True, self.state.get("ip", ""))
        if path == "/v2/common/get_file_fusion_endpoint":
            proxy = self.state.get("proxy", False)
            return self.reply(True, "http://127.0.0.1:%d" % self.server.server_port if proxy else "")
        if path == "/v2/app/list_app_process":
            return self.reply(True, self.state.setdefault("processes", []))
        if path == "/v2/app/force_stop_app":
            record("force_stop_app", body)
            self.state["processes"] = [p for p in self.state.get("processes", []) if p["Name"] != pkg]
            return self.reply(True)
        if path == "/v2/app/install_app":
            ok = self.state.get("install", True) and os.path.isfile(body.get("path") or "")
            if ok and body.get("sha1"):
                ok = sha1_file(body["path"]) == body["sha1"].lower()
            record("install_app", dict(body, installed=ok))
            return self.reply(ok, None if ok else "install failed")
        if path == "/v2/app/restore_local_external_data":
            src = body.get("path") or ""
            if not os.path.isfile(src):
                return self.reply(False, "no file")
            dest = os.path.join(self.restore_dir, pkg)
            os.makedirs(dest, exist_ok=True)
            shutil.copy(src, dest)
            record("restore_local_external_data", body)
            return self.reply(True)
        self.send(404, b"not found", "text/plain")

    def proxy(self, path, body):
        if path.startswith("/aws/"):
            p = body["aws_params"]
            url = "%s/%s/%s" % (p["endpoint"].rstrip("/"), p["bucket"], p["key"])
            sha1 = None
        else:
            url, sha1 = body["download_url"], body.get("sha_1")
        try:
            content = urllib.request.urlopen(url, timeout=10).read()
            error = "" if not sha1 or hashlib.sha1(content).hexdigest() == sha1.lower() else "sha1 mismatch"
        except Exception as e:
            content, error = b"", str(e)
        if path.endswith("/download"):
            if error:
                return self.send(500, error.encode(), "text/plain")
            if self.state.get("stall"):
                self.send(200, content[:len(content) // 2], "application/octet-stream", len(content))
                time.sleep(60)
                self.close_connection = True
                return
            return self.send(200, content, "application/octet-stream")
        # SSE progress of the proxy's task: a few steps, then the end with its result
        total = len(content)
        self.send_response(200)
        self.send_header("Content-Type", "text/event-stream")
        self.send_header("Connection", "close")
        self.end_headers()
        steps = [total // 2, total] if not error else [0]
        for i, current in enumerate(steps):
            over = i == len(steps) - 1
            event = {"current": current, "total": total, "percentage": current * 100 // max(total, 1),
                     "over": over, "success": over and not error, "error": error}
            self.wfile.write(("data:%s\n\n" % json.dumps(event)).encode())
            self.wfile.flush()
        self.close_connection = True


def file_content(data, path):
    parts = path.strip("/").split("/", 1)
    if len(parts) == 2 and parts[0] == "files":
        b64 = data.get("files", {}).get(parts[1])
    elif len(parts) == 2:
        b64 = data.get("buckets", {}).get(parts[0], {}).get(parts[1])
    else:
        b64 = None
    return None if b64 is None else base64.b64decode(b64)


def sha1_file(path):
    with open(path, "rb") as f:
        return hashlib.sha1(f.read()).hexdigest()


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("data")
    parser.add_argument("--server-port", type=int, default=0)
    parser.add_argument("--device-port", type=int, default=1333)
    parser.add_argument("--restore-dir", default="target/restored")
    args = parser.parse_args()

    server = ThreadingHTTPServer(("127.0.0.1", args.server_port), Handler)
    origin = "http://127.0.0.1:%d" % server.server_port
    with open(args.data) as f:
        data = json.loads(f.read().replace("{server}", origin))
    device = ThreadingHTTPServer(("127.0.0.1", args.device_port), Handler)
    Handler.data = data
    Handler.state = dict(data.get("device", {}))
    Handler.restore_dir = args.restore_dir
    for s in (server, device):
        s.daemon_threads = True
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print("ready " + origin, flush=True)
    threading.Event().wait()


if __name__ == "__main__":
    main()
