"""Stand-in for ICQ's OSCAR servers (which can't be had), written for this project's
client: accounts, sign-in with redirect and cookie, contact lists, presence, relaying,
offline messages.
Usage: python3 stubs/icqserver.py PORT ACCOUNTS_FILE   (ACCOUNTS_FILE lines: uin:password)"""
import os
import socketserver
import sys
import threading
import time
from contextlib import suppress
from struct import pack, unpack, unpack_from

ROAST_KEY = bytes.fromhex('f32681c43986db9271a3b9e6537a957c')
lock = threading.RLock()
accounts = {}
cookies = {}
sessions = {}
stored_tlvs = {}
online_since = {}
offline_messages = {}


def tlv(tag, value):
    return pack('>HH', tag, len(value)) + value


def parse_tlvs(data):
    result = {}
    i = 0
    while i + 4 <= len(data):
        tag, length = unpack_from('>HH', data, i)
        result[tag] = data[i + 4:i + 4 + length]
        i += 4 + length
    return result


def screen_name(uin):
    return bytes([len(uin)]) + uin.encode()


def presence(uin):
    info = dict(stored_tlvs[uin])
    info.setdefault(6, bytes(4))
    info[3] = pack('>I', online_since[uin])
    info[10] = bytes([127, 0, 0, 1])
    tlvs = b''.join(tlv(tag, value) for tag, value in info.items())
    return screen_name(uin) + pack('>HH', 0, len(info)) + tlvs


def broadcast(uin):
    for other in online_since:
        if other != uin:
            sessions[other].send(3, 11, presence(uin))


def read_flaps(stream):
    while True:
        header = stream.read(6)
        if len(header) < 6:
            return
        _, channel, _, length = unpack('>BBHH', header)
        body = stream.read(length)
        if len(body) < length:
            return
        yield channel, body


class Session(socketserver.BaseRequestHandler):
    def handle(self):
        self.seq = 0
        self.uin = None
        self.flap(1, b'\0\0\0\1')
        with suppress(OSError):
            for channel, body in read_flaps(self.request.makefile('rb')):
                if channel == 4 or channel == 1 and login(self, parse_tlvs(body[4:])):
                    break
                if channel == 2 and self.uin:
                    with lock, suppress(Exception):
                        snac(self, body)
                elif channel == 5:
                    print('keep-alive', self.uin, flush=True)

    def flap(self, channel, data):
        with lock:
            self.seq = (self.seq + 1) & 0xFFFF
            with suppress(OSError):
                self.request.sendall(pack('>BBHH', 42, channel, self.seq, len(data)) + data)

    def send(self, family, subtype, data, request_id=bytes(4)):
        self.flap(2, pack('>HHH', family, subtype, 0) + request_id + data)

    def finish(self):
        with lock:
            uin, self.uin = self.uin, None
            if uin and sessions.get(uin) is self:
                del sessions[uin]
                if online_since.pop(uin, None):
                    for other in online_since:
                        sessions[other].send(3, 12, screen_name(uin) + bytes(4))

    def meta(self, data):
        data = pack('<I', int(self.uin)) + data
        self.send(21, 3, tlv(1, pack('<H', len(data)) + data), self.request_id)


def refuse(session, raw_uin, error):
    session.flap(4, tlv(1, raw_uin) + tlv(4, b'http://127.0.0.1/err') + tlv(8, pack('>H', error)))
    return True


def login(session, tlvs):
    if 6 in tlvs:
        with lock:
            uin = cookies.pop(tlvs[6], None)
            if not uin:
                return refuse(session, b'0', 24)
            old = sessions.get(uin)
            if old:
                old.finish()
                with suppress(OSError):
                    old.request.shutdown(2)
            session.uin = uin
            sessions[uin] = session
            stored_tlvs[uin] = {}
            session.send(1, 3, pack('>6H', 1, 2, 3, 4, 19, 21))
        return
    raw_uin = tlvs.get(1, b'')
    uin = raw_uin.decode('latin-1')
    password = bytes(c ^ ROAST_KEY[i % 16] for i, c in enumerate(tlvs.get(2, b'')))
    if uin not in accounts:
        return refuse(session, raw_uin, 7)
    if accounts[uin] != password:
        return refuse(session, raw_uin, 5)
    cookie = os.urandom(16)
    with lock:
        cookies[cookie] = uin
    session.flap(4, tlv(1, raw_uin) + tlv(5, b'127.0.0.1:%d' % PORT) + tlv(6, cookie))


def snac(session, body):
    family, subtype = kind = unpack_from('>HH', body)
    session.request_id = body[6:10]
    data = body[10:]
    uin = session.uin
    if family == 19 and subtype in (4, 5):
        others = [x for x in accounts if x != uin]
        items = b''.join(pack('>H', len(x)) + x.encode() + pack('>4H', 1, i, 0, 0)
                         for i, x in enumerate(others, 1))
        roster = b'\0' + pack('>H', len(others)) + items + bytes(4)
        session.send(19, 6, roster, session.request_id)
    elif kind == (1, 30):
        stored_tlvs[uin].update(parse_tlvs(data))
        if uin in online_since:
            broadcast(uin)
    elif kind == (2, 4):
        caps = parse_tlvs(data).get(5)
        if caps is not None:
            stored_tlvs[uin][13] = caps
    elif kind == (1, 2):
        online_since[uin] = int(time.time())
        for other in online_since:
            if other != uin:
                session.send(3, 11, presence(other))
        broadcast(uin)
    elif family == 4 and subtype in (6, 11, 20):
        n = data[10]
        target = data[11:11 + n].decode('latin-1')
        head = data[:10]
        rest = data[11 + n:]
        peer = sessions.get(target) if target in online_since else None
        if peer and subtype == 6:
            peer.send(4, 7, head + screen_name(uin) + bytes(4) + rest)
        elif peer:
            peer.send(4, subtype, head + screen_name(uin) + rest)
        elif subtype == 6 and head[8:] == b'\0\1' and target in accounts:
            message = parse_tlvs(parse_tlvs(rest).get(2, b'')).get(257)
            if message:
                text = message[4:]
                if message[:2] == b'\0\2':
                    text = text.decode('utf-16-be').encode()
                offline_messages.setdefault(target, []).append((uin, time.time(), text))
    elif family == 19 and subtype in (20, 24, 26, 28):
        n = data[0]
        target = data[1:1 + n].decode('latin-1')
        if target in online_since:
            reply = subtype + 1 if subtype < 28 else subtype
            sessions[target].send(19, reply, screen_name(uin) + data[1 + n:])
    elif kind == (21, 2):
        _, _, req_type, seq = unpack_from('<HIHH', parse_tlvs(data)[1])
        if req_type == 60:
            for sender, sent_at, text in offline_messages.get(uin, []):
                header = pack('<HHIH4B', 65, seq, int(sender), *time.gmtime(sent_at)[:5])
                session.meta(header + b'\1\0' + pack('<H', len(text) + 1) + text + b'\0')
            session.meta(pack('<HH', 66, seq) + b'\0')
        elif req_type == 62:
            offline_messages.pop(uin, None)


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = daemon_threads = True


if __name__ == '__main__':
    PORT = int(sys.argv[1])
    for line in open(sys.argv[2]):
        line = line.strip()
        if ':' in line:
            uin, password = line.split(':', 1)
            accounts[uin] = password.encode()
    with Server(('127.0.0.1', PORT), Session) as server:
        print('listening', PORT, flush=True)
        server.serve_forever()
