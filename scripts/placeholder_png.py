# Writes a one-colour placeholder PNG (a rectangle or a circle): placeholder_png.py FILE W H RRGGBBAA [circle]
import sys, zlib, struct
def png(path, w, h, rgba, shape="rect"):
    r,g,b,a = rgba
    rows=[]
    for y in range(h):
        row=bytearray([0])
        for x in range(w):
            inside = True
            if shape=="circle":
                cx,cy=(w-1)/2,(h-1)/2; inside=((x-cx)**2+(y-cy)**2)<= (min(w,h)/2)**2
            row += bytes([r,g,b,a]) if inside else bytes([0,0,0,0])
        rows.append(bytes(row))
    raw=b"".join(rows)
    def chunk(t,d): return struct.pack(">I",len(d))+t+d+struct.pack(">I",zlib.crc32(t+d)&0xffffffff)
    data=b"\x89PNG\r\n\x1a\n"+chunk(b"IHDR",struct.pack(">IIBBBBB",w,h,8,6,0,0,0))+chunk(b"IDAT",zlib.compress(raw,9))+chunk(b"IEND",b"")
    open(path,"wb").write(data)
if __name__=="__main__":
    p,w,h,col=sys.argv[1],int(sys.argv[2]),int(sys.argv[3]),sys.argv[4]
    shape=sys.argv[5] if len(sys.argv)>5 else "rect"
    c=int(col,16); png(p,w,h,((c>>24)&255,(c>>16)&255,(c>>8)&255,c&255),shape)
