#!/usr/bin/env python3
"""Stand-in for the alarm panel, the device that commands the sensors: not the panel itself.

On 127.0.0.1 only, it serves the server list (one line, 127.0.0.1) over HTTP and takes the app's
connection on serverCommunicationFrame.PORT. Its frame numbers are read from that Java file and its
database is made on first start with the CREATE and INSERT statements of DataBaseOnline.onCreate,
so neither is written twice. It checks a login against AdvancedGeneral's SecurityNumber and
general.password, sends its database file on DBGET, stores a file it is sent, keeps the mode in
general.mode, answers a binding request as if the named sensor had been heard, and prints what else
it receives.
"""
import argparse
import http.server
import os
import random
import re
import socketserver
import sqlite3
import struct
import threading

HERE = os.path.dirname(os.path.abspath(__file__))
SOURCE = os.path.join(HERE, "..", "src", "main", "java", "com", "dorlelin", "security", "mobile")
F = {name: int(value, 0) for name, value in re.findall(
    r"int\s+(\w+)\s*=\s*(0[xX][0-9a-fA-F]+|\d+)\s*;", open(os.path.join(SOURCE, "serverCommunicationFrame.java")).read())}
MAXPAYLOAD = 255


def create(path):
    java = open(os.path.join(SOURCE, "DataBaseOnline.java")).read()
    with sqlite3.connect(path) as db:
        for statement in re.findall(r'=\s*"((?:CREATE TABLE|INSERT INTO)[^;]*?)";', java):
            db.execute(statement.replace('\\"', '"'))


def query(path, sql, *args):
    db = sqlite3.connect(path)
    try:
        with db:
            return db.execute(sql, args).fetchone()
    finally:
        db.close()


class Panel(socketserver.StreamRequestHandler):
    def send(self, command, payload=b""):
        self.wfile.write(bytes([F["STARTBYTE"], command, len(payload)]) + payload + bytes([F["STOPBYTE"]]))
        self.wfile.flush()

    def handle(self):
        path, received = self.server.database, bytearray()
        print("app connected", flush=True)
        while True:
            head = self.rfile.read(3)
            if len(head) < 3:
                break
            start, command, length = head
            payload, stop = self.rfile.read(length), self.rfile.read(1)
            if start != F["STARTBYTE"] or stop != bytes([F["STOPBYTE"]]):
                print("dropped a broken frame", flush=True)
                continue
            if command == F["CHECKPASSWORD"]:
                (number,) = struct.unpack(">i", payload[:4])
                serial = query(path, "SELECT value FROM AdvancedGeneral WHERE key = ?", "SecurityNumber")[0]
                password = query(path, "SELECT password FROM general ORDER BY id LIMIT 1")[0]
                ok = str(number) == serial and payload[4:].decode() == password
                print("login", number, "accepted" if ok else "refused", flush=True)
                self.send(F["OKPASS"] if ok else F["NOPASS"])
            elif command == F["DBGET"]:
                data = open(path, "rb").read()
                for i in range(0, len(data), MAXPAYLOAD):
                    self.send(F["SENDDATABASE"], data[i:i + MAXPAYLOAD])
                self.send(F["STOPSENDDATABASE"])
            elif command == F["SENDDATABASE"]:
                received += payload
            elif command == F["STOPSENDDATABASE"]:
                with open(path + ".new", "wb") as f:
                    f.write(received)
                os.replace(path + ".new", path)
                print("stored the database,", len(received), "bytes", flush=True)
                received = bytearray()
            elif command == F["REQUESTALARMSCENE"]:
                self.send(F["ALARMSCENEINFO"], bytes([query(path, "SELECT mode FROM general ORDER BY id LIMIT 1")[0]]))
            elif command == F["SENDALARMSCENE"]:
                query(path, "UPDATE general SET mode = ?", payload[0])
                print("mode", payload[0], flush=True)
                self.send(F["ALARMSCENEINFO"], payload[:1])
            elif command == F["BINDINGALARMCOMMAND"] and payload[0] == F["STARTBINDINGALARM"]:
                address = random.randint(1, 0xFFFF).to_bytes(2, "big") + bytes([random.randint(0, 255)])
                print("binding", payload[2:].decode(), "type", payload[1], flush=True)
                self.send(F["BINDINGALARMCOMMAND"], bytes([F["BINDINGALARM_RECEIVED_DEVICE"], payload[1]]) + address + payload[2:])
            elif command == F["BINDINGALARMCOMMAND"]:
                print("binding command", hex(payload[0]), list(payload[1:]), flush=True)
            elif command == F["SETDATETIME"]:
                print("time", payload.decode(), flush=True)
            elif command == F["SENDGCMID"]:
                print("GCM id", payload.decode(), flush=True)
            else:
                print("command", hex(command), list(payload), flush=True)


class ServerList(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        self.send_response(200)
        self.end_headers()
        self.wfile.write(b"127.0.0.1\n")


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--database", default=os.path.join(HERE, "..", "target", "panel.db"))
    parser.add_argument("--list-port", type=int, default=F["PORT"] + 1)
    args = parser.parse_args()
    os.makedirs(os.path.dirname(os.path.abspath(args.database)), exist_ok=True)
    if not os.path.exists(args.database):
        create(args.database)
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    panel = socketserver.ThreadingTCPServer(("127.0.0.1", F["PORT"]), Panel)
    panel.daemon_threads = True
    panel.database = args.database
    listing = http.server.ThreadingHTTPServer(("127.0.0.1", args.list_port), ServerList)
    threading.Thread(target=listing.serve_forever, daemon=True).start()
    print("panel on 127.0.0.1:%d, server list at http://127.0.0.1:%d/ipList.txt" % (F["PORT"], args.list_port), flush=True)
    panel.serve_forever()


if __name__ == "__main__":
    main()
