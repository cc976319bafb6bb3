#!/usr/bin/env python3
"""Stand-in for the app's data server, which can't be had here.

Usage: python3 stubs/data_server.py PORT FOLDER

Listens on loopback at PORT and answers the pages the app posts to:
  postinfo.php  delivery documents (Docctrl QRDELV)  -> RPOSTINFO / EPOSTINFO
  addnote.php   notes (Docctrl QRNOTE)               -> RADDNOTE / EADDNOTE
  gpsinfo.php   GPS fixes (Docctrl GPSDATA)          -> RGPSINFO / EGPSINFO
A body that is not readable JSON gets ESYNTAXERROR. A document whose Docctrl is not the one its
page takes, or whose Ordernum is empty (GPS fixes excepted), is refused with its E reply. Each
accepted document is kept as one JSON line in FOLDER/<page>.jsonl (postinfo.jsonl, ...).
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PAGES = {
    "postinfo.php": ("QRDELV", "POSTINFO", True),
    "addnote.php": ("QRNOTE", "ADDNOTE", True),
    "gpsinfo.php": ("GPSDATA", "GPSINFO", False),
}


def answer(page, body):
    """Returns the reply document for a body posted to page, keeping it when it is accepted."""
    docctrl, reply, needs_order = PAGES[page]
    try:
        doc = json.loads(body.decode("utf-8"))
        if not isinstance(doc, dict):
            raise ValueError("not a JSON object")
    except ValueError as ex:
        return {"Docctrl": "ESYNTAXERROR", "Errnum": 98, "Errmsg": "Unreadable JSON: %s" % ex,
                "Ordernum": "", "Resmsg": ""}
    ordernum = str(doc.get("Ordernum", ""))
    errmsg = ""
    if doc.get("Docctrl") != docctrl:
        errmsg = "Docctrl %s is not %s" % (doc.get("Docctrl"), docctrl)
    elif needs_order and not ordernum:
        errmsg = "Ordernum is empty"
    if errmsg:
        return {"Docctrl": "E" + reply, "Errnum": 10, "Errmsg": errmsg, "Ordernum": ordernum,
                "Resmsg": ""}
    with open(os.path.join(FOLDER, page.replace(".php", ".jsonl")), "a", encoding="utf-8") as f:
        f.write(json.dumps(doc) + "\n")
    return {"Docctrl": "R" + reply, "Errnum": 0, "Errmsg": "", "Ordernum": ordernum,
            "Resmsg": "Saved"}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        page = self.path.lstrip("/")
        if page not in PAGES:
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        data = json.dumps(answer(page, body)).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    FOLDER = sys.argv[2]
    os.makedirs(FOLDER, exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("data server on port %s, keeping documents in %s" % (sys.argv[1], FOLDER), flush=True)
    server.serve_forever()
