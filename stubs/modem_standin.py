#!/usr/bin/env python3
"""Stands in for the GSM modem on the serial port (SMS tab, modem.ModemAdapter).

Opens a pseudo-terminal, prints its path (point the program at it with
-Dgnu.io.rxtx.SerialPorts=<path>) and answers AT commands as a modem does:
AT, ATE0/ATE1, ATZ, AT+CMGF=0|1 (PDU or text mode), AT+CMGF?, AT+CMGS.
AT+CMGS gives the "> " prompt and takes the message up to Ctrl-Z (ESC cancels);
a PDU (SMS-SUBMIT) is decoded (GSM 7-bit, 8-bit or UCS2). For each message it
prints "[TEXT] number: text" or "[PDU] number: text"
and answers +CMGS: <n> / OK. Runs until killed.
Python 3 standard library only.
"""
import os
import sys
import time
import tty

GSM = ("@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞ\x1bÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
       "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà")
GSM_EXT = {0x0A: "\f", 0x14: "^", 0x28: "{", 0x29: "}", 0x2F: "\\", 0x3C: "[", 0x3D: "~",
           0x3E: "]", 0x40: "|", 0x65: "€"}


def septets(data, count, skip_bits):
    """Unpacks count GSM 7-bit characters from data, skipping skip_bits fill bits."""
    bits = int.from_bytes(data, "little")
    out, esc = [], False
    for i in range(count):
        c = (bits >> (skip_bits + 7 * i)) & 0x7F
        if esc:
            out.append(GSM_EXT.get(c, " "))
            esc = False
        elif c == 0x1B:
            esc = True
        else:
            out.append(GSM[c])
    return "".join(out)


def decode_pdu(hexstr, tpdu_len):
    """Decodes an SMS-SUBMIT PDU (with its SMSC part); returns (number, text)."""
    b = bytes.fromhex(hexstr)
    tpdu = b[1 + b[0]:]
    if len(tpdu) != tpdu_len:
        raise ValueError("TPDU is %d octets, AT+CMGS said %d" % (len(tpdu), tpdu_len))
    first = tpdu[0]
    if first & 0x03 != 0x01:
        raise ValueError("not an SMS-SUBMIT")
    ndigits, toa = tpdu[2], tpdu[3]
    p = 4 + (ndigits + 1) // 2
    digits = "".join("%x%x" % (o & 0x0F, o >> 4) for o in tpdu[4:p])[:ndigits]
    number = ("+" if toa & 0x70 == 0x10 else "") + digits
    dcs = tpdu[p + 1]
    p += 2 + {0: 0, 2: 1, 1: 7, 3: 7}[(first >> 3) & 0x03]
    udl, ud = tpdu[p], tpdu[p + 1:]
    alphabet = (dcs >> 2) & 0x03 if dcs & 0xC0 == 0 else (1 if dcs & 0x04 else 0)
    head = ud[0] + 1 if first & 0x40 else 0
    if alphabet == 0:
        if len(ud) != (udl * 7 + 7) // 8:
            raise ValueError("user data length does not match UDL")
        fill = (7 - head * 8 % 7) % 7
        return number, septets(ud, udl - (head * 8 + fill) // 7, head * 8 + fill)
    if len(ud) != udl:
        raise ValueError("user data length does not match UDL")
    if alphabet == 2:
        return number, ud[head:].decode("utf-16-be")
    return number, ud[head:].decode("latin-1")


class Modem:
    def __init__(self, fd):
        self.fd, self.echo, self.pdu, self.ref = fd, True, False, 0
        self.line, self.body, self.dest = b"", None, None

    def say(self, text):
        os.write(self.fd, text.encode("latin-1"))

    def feed(self, data):
        for c in data:
            if self.body is not None:
                self.message_byte(c)
            elif c in (0x0D, 0x0A):
                if self.echo and c == 0x0D:
                    self.say("\r")
                line, self.line = self.line.decode("latin-1").strip(), b""
                if line:
                    self.command(line)
            else:
                if self.echo:
                    os.write(self.fd, bytes([c]))
                self.line += bytes([c])

    def command(self, line):
        up = line.upper()
        if not up.startswith("AT"):
            return
        cmd = up[2:]
        if cmd in ("", "Z", "E0", "E1", "E"):
            if cmd.startswith("E"):
                self.echo = cmd == "E1"
            if cmd == "Z":
                self.echo, self.pdu = True, False
            return self.say("\r\nOK\r\n")
        if cmd in ("+CMGF=0", "+CMGF=1"):
            self.pdu = cmd.endswith("0")
            return self.say("\r\nOK\r\n")
        if cmd == "+CMGF?":
            return self.say("\r\n+CMGF: %d\r\n\r\nOK\r\n" % (0 if self.pdu else 1))
        if cmd.startswith("+CMGS="):
            arg = line[8:].strip()
            if self.pdu and arg.isdigit():
                self.dest = int(arg)
            elif not self.pdu and arg.startswith('"'):
                self.dest = arg.split('"')[1]
            else:
                return self.say("\r\nERROR\r\n")
            self.body = b""
            return self.say("\r\n> ")
        self.say("\r\nERROR\r\n")

    def message_byte(self, c):
        if c == 0x1B:
            self.body = None
            return self.say("\r\nOK\r\n")
        if c != 0x1A:
            if self.echo:
                os.write(self.fd, bytes([c]))
            self.body += bytes([c])
            return
        body, self.body = self.body.decode("latin-1"), None
        try:
            if self.pdu:
                number, text = decode_pdu(body.strip(), self.dest)
            else:
                number, text = self.dest, body
        except (ValueError, KeyError, IndexError, UnicodeDecodeError) as e:
            print("rejected message: %s" % e, flush=True)
            return self.say("\r\n+CMS ERROR: 304\r\n")
        print("[%s] %s: %s" % ("PDU" if self.pdu else "TEXT", number, text), flush=True)
        self.ref = (self.ref + 1) % 256
        self.say("\r\n+CMGS: %d\r\n\r\nOK\r\n" % self.ref)


def main():
    master, slave = os.openpty()
    tty.setraw(slave)
    print(os.ttyname(slave), flush=True)
    modem = Modem(master)
    while True:
        try:
            data = os.read(master, 1024)
        except OSError:
            data = b""
        if not data:
            # nobody holds the port (EIO): wait for the next opener
            time.sleep(0.05)
            continue
        modem.feed(data)


if __name__ == "__main__":
    try:
        sys.exit(main())
    except KeyboardInterrupt:
        pass
