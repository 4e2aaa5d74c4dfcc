#!/usr/bin/env python3
"""Writes the placeholder files that the stand-in for the app's REST server serves:
solid-colour PNGs under files/images and one-page PDFs under files/catalogues.
Run from anywhere: python3 stubs/server/make-files.py"""
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))

IMAGES = {  # name: RGB
    "mig200-front.png": (200, 40, 40), "mig200-side.png": (160, 30, 30), "mig250.png": (230, 120, 20),
    "tig180.png": (30, 90, 200), "torch.png": (110, 110, 110), "wrench.png": (40, 150, 70),
    "pliers.png": (120, 60, 160), "drill.png": (240, 200, 30), "bolt.png": (70, 70, 90), "nut.png": (150, 150, 170),
}
CATALOGUES = {
    "acme-welding-2026.pdf": "Acme Welding Supplies - Catalogue 2026",
    "acme-consumables.pdf": "Acme Welding Supplies - Consumables",
    "cobalt-fasteners.pdf": "Cobalt Fasteners - Catalogue",
}


def png(rgb, w=64, h=64):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def pdf(title):
    text = title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    stream = ("BT /F1 18 Tf 50 780 Td (%s) Tj ET" % text).encode("latin-1")
    objs = [b"<< /Type /Catalog /Pages 2 0 R >>",
            b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            b"<< /Length %d >>\nstream\n" % len(stream) + stream + b"\nendstream",
            b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    out, offsets = bytearray(b"%PDF-1.4\n"), []
    for i, o in enumerate(objs, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n" % i + o + b"\nendobj\n"
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)
    out += b"".join(b"%010d 00000 n \n" % off for off in offsets)
    out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)
    return bytes(out)


for sub, files, make in (("images", IMAGES, png), ("catalogues", CATALOGUES, pdf)):
    os.makedirs(os.path.join(HERE, "files", sub), exist_ok=True)
    for name, arg in files.items():
        with open(os.path.join(HERE, "files", sub, name), "wb") as f:
            f.write(make(arg))
