"""Stand-in for ICQ's OSCAR servers (which can't be had), written for this project's
client: accounts, sign-in with redirect and cookie, contact lists, presence, relaying,
offline messages.
Usage: python3 stubs/icqserver.py PORT ACCOUNTS_FILE   (ACCOUNTS_FILE lines: uin:password)"""
import os,socketserver as ss,struct,sys,threading,time
P=struct.pack
R=bytes([243,38,129,196,57,134,219,146,113,163,185,230,83,122,149,124])
E=b'http://127.0.0.1/err'
L=threading.RLock()
A={};C={};S={};T={};ON={};OFF={}
def tlv(t,v):return P('>HH',t,len(v))+v
def tlvs(d):
 r={};i=0
 while i+4<=len(d):t,n=struct.unpack_from('>HH',d,i);r[t]=d[i+4:i+4+n];i+=4+n
 return r
def B(u):return bytes([len(u)])+u.encode()
def pres(u):
 d=dict(T[u]);d.setdefault(6,bytes(4));d[3]=P('>I',ON[u]);d[10]=bytes([127,0,0,1])
 return B(u)+P('>HH',0,len(d))+b''.join(tlv(k,v) for k,v in d.items())
def bc(u):
 for x in ON:
  if x!=u:S[x].send(3,11,pres(u))
class H(ss.BaseRequestHandler):
 def handle(s):
  s.q=0;s.u=None;s.r=bytes(4);f=s.request.makefile('rb')
  s.flap(1,b'\0\0\0\1')
  try:
   while 1:
    h=f.read(6)
    if len(h)<6:break
    _,ch,_,n=struct.unpack('>BBHH',h);b=f.read(n)
    if len(b)<n:break
    if ch==1:
     if s.login(tlvs(b[4:])):break
    elif ch==2 and s.u:
     with L:
      try:s.snac(b)
      except Exception:pass
    elif ch==4:break
    elif ch==5:print('keep-alive',s.u,flush=True)
  except OSError:pass
  finally:s.end()
 def flap(s,ch,b):
  with L:
   s.q=s.q+1&65535
   try:s.request.sendall(P('>BBHH',42,ch,s.q,len(b))+b)
   except OSError:pass
 def send(s,f,t,d,r=bytes(4)):s.flap(2,P('>HHH',f,t,0)+r+d)
 def end(s):
  with L:
   u=s.u;s.u=None
   if u and S.get(u) is s:
    del S[u]
    if ON.pop(u,None):
     for x in ON:S[x].send(3,12,B(u)+bytes(4))
 def login(s,t):
  if 6 in t:
   with L:
    u=C.pop(t[6],None)
    if not u:s.flap(4,tlv(1,b'0')+tlv(4,E)+tlv(8,P('>H',24)));return 1
    o=S.get(u)
    if o:
     o.end()
     try:o.request.shutdown(2)
     except OSError:pass
    s.u=u;S[u]=s;T[u]={}
    s.send(1,3,P('>6H',1,2,3,4,19,21))
   return
  b=t.get(1,b'');u=b.decode('latin-1');p=bytes(c^R[i%16] for i,c in enumerate(t.get(2,b'')))
  if u not in A:e=7
  elif A[u]!=p:e=5
  else:
   c=os.urandom(16)
   with L:C[c]=u
   s.flap(4,tlv(1,b)+tlv(5,b'127.0.0.1:%d'%PORT)+tlv(6,c));return
  s.flap(4,tlv(1,b)+tlv(4,E)+tlv(8,P('>H',e)));return 1
 def snac(s,b):
  f,t=struct.unpack_from('>HH',b);s.r=b[6:10];d=b[10:];u=s.u;k=f,t
  if f==19 and t in(4,5):
   o=[x for x in A if x!=u]
   s.send(19,6,b'\0'+P('>H',len(o))+b''.join(P('>H',len(x))+x.encode()+P('>4H',1,i+1,0,0) for i,x in enumerate(o))+bytes(4),s.r)
  elif k==(1,30):
   T[u].update(tlvs(d))
   if u in ON:bc(u)
  elif k==(2,4):
   c=tlvs(d).get(5)
   if c is not None:T[u][13]=c
  elif k==(1,2):
   ON[u]=int(time.time())
   for x in ON:
    if x!=u:s.send(3,11,pres(x))
   bc(u)
  elif f==4 and t in(6,11,20):
   n=d[10];g=d[11:11+n].decode('latin-1');h=d[:10];x=d[11+n:];o=S.get(g) if g in ON else None
   if t==6:
    if o:o.send(4,7,h+B(u)+bytes(4)+x)
    elif h[8:]==b'\0\1' and g in A:
     m=tlvs(tlvs(x).get(2,b'')).get(257)
     if m:OFF.setdefault(g,[]).append((u,time.time(),m[4:].decode('utf-16-be').encode() if m[:2]==b'\0\2' else m[4:]))
   elif o:o.send(4,t,h+B(u)+x)
  elif f==19 and t in(20,24,26,28):
   n=d[0];g=d[1:1+n].decode('latin-1')
   if g in ON:S[g].send(19,t+(t<28),B(u)+d[1+n:])
  elif k==(21,2):
   _,_,y,q=struct.unpack_from('<HIHH',tlvs(d)[1])
   if y==60:
    for a,m,x in OFF.get(u,[]):
     g=time.gmtime(m)
     s.meta(P('<HHIH4B',65,q,int(a),g.tm_year,g.tm_mon,g.tm_mday,g.tm_hour,g.tm_min)+b'\1\0'+P('<H',len(x)+1)+x+b'\0')
    s.meta(P('<HH',66,q)+b'\0')
   elif y==62:OFF.pop(u,None)
 def meta(s,x):x=P('<I',int(s.u))+x;s.send(21,3,tlv(1,P('<H',len(x))+x),s.r)
if __name__=='__main__':
 PORT=int(sys.argv[1])
 for l in open(sys.argv[2]):
  l=l.strip()
  if':'in l:u,p=l.split(':',1);A[u]=p.encode()
 class V(ss.ThreadingTCPServer):allow_reuse_address=daemon_threads=True
 with V(('127.0.0.1',PORT),H)as v:print('listening',PORT,flush=True);v.serve_forever()
