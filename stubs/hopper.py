#!/usr/bin/env python3
"""Plain stand-in for a ccTalk coin hopper at address 3 (a device, not rebuilt): a raw pseudo-terminal
that echoes each command frame, as the one-wire ccTalk bus does, then answers it.
Alone it prints its port and serves until killed; given a command, it runs it with the port appended
and exits with its status."""
import os, pty, subprocess, sys, threading, tty

ADDRESS = 3


def frame(dest, data=b''):
    body = bytes([dest, len(data), ADDRESS, 0]) + data
    return body + bytes([-sum(body) % 256])


def read(fd, size):
    data = b''
    while len(data) < size:
        data += os.read(fd, size - len(data))
    return data


def serve(master):
    dispensed = 0
    while True:
        cmd = read(master, 2)
        cmd += read(master, cmd[1] + 3)
        header, answer = cmd[3], b''
        if header == 167:  # dispense hopper coins: the last data byte is the count
            dispensed += cmd[-2]
        if header == 253:  # address poll
            answer = bytes([ADDRESS])
        elif header in (254, 164, 167):  # simple poll, enable hopper, dispense: ACK
            answer = frame(cmd[2])
        elif header == 168:  # request dispense count
            answer = frame(cmd[2], dispensed.to_bytes(3, 'little'))
        os.write(master, cmd + answer)


master, slave = pty.openpty()
tty.setraw(slave)
port = os.ttyname(slave)
if len(sys.argv) > 1:
    threading.Thread(target=serve, args=(master,), daemon=True).start()
    sys.exit(subprocess.call(sys.argv[1:] + [port]))
print(port, flush=True)
serve(master)
