// Activity-log media upload server (stand-in for the app's hosted upload service), protocol of
// src/main/java/pb/PbUpload.proto over a websocket at ws://HOST:1338/upload:
//   client: Message{prepare_upload_message{file_name, media_type, prepare_sample}}
//   server: Message{ready_to_upload_message}
//   client: binary frames of the file's data as the app stores it (packets, each after its 4-byte
//           big-endian length), then an empty binary frame: end of data
//   server: Message{sample_file_did_upload_message{signed_url}} (when a sample was asked for: the
//           first SAMPLE_PACKETS packets, sent as soon as they are in), Message{file_did_upload_message}
// The file is stored as Ogg Opus (mono, 48 kHz, 20 ms packets, as the app's OggFileWriter writes)
// under its name; GET /files/<name>?expires=&signature= (a URL from getSignedUrl) serves it.
const fs = require('fs');
const http = require('http');
const path = require('path');
const protobuf = require('protobufjs');
const { WebSocketServer } = require('ws');
const C = require('./cloud/common');

const SAMPLE_PACKETS = 250;
const Message = protobuf.loadSync(path.join(__dirname, '../../../src/main/java/pb/PbUpload.proto')).lookupType('pb.upload.Message');
const send = (ws, fields) => ws.send(Message.encode(Message.create(fields)).finish());

// --- Ogg Opus writing ---
const CRC = new Uint32Array(256).map((_, i) => {
  let r = i << 24;
  for (let k = 0; k < 8; k++) r = r & 0x80000000 ? (r << 1) ^ 0x04c11db7 : r << 1;
  return r >>> 0;
});

function oggPage(packets, seq, granule, flags) {
  const lacing = [];
  packets.forEach(p => {
    for (let n = p.length; ; n -= 255) { lacing.push(Math.min(n, 255)); if (n < 255) break; }
  });
  const header = Buffer.alloc(27 + lacing.length);
  header.write('OggS', 0);
  header[5] = flags;
  header.writeBigInt64LE(BigInt(granule), 6);
  header.writeUInt32LE(0x35d3d470, 14);
  header.writeUInt32LE(seq, 18);
  header[26] = lacing.length;
  Buffer.from(lacing).copy(header, 27);
  const page = Buffer.concat([header, ...packets]);
  let crc = 0;
  for (const b of page) crc = ((crc << 8) ^ CRC[((crc >>> 24) & 0xff) ^ b]) >>> 0;
  page.writeUInt32LE(crc, 22);
  return page;
}

function oggOpus(packets) {
  const head = Buffer.alloc(19);
  head.write('OpusHead', 0);
  head[8] = 1;
  head[9] = 1;
  head.writeUInt32LE(48000, 12);
  const vendor = Buffer.from('TTM');
  const tags = Buffer.concat([Buffer.from('OpusTags'), Buffer.from([vendor.length, 0, 0, 0]), vendor, Buffer.alloc(4)]);
  const pages = [oggPage([head], 0, 0, 2), oggPage([tags], 1, 0, 0)];
  for (let i = 0; i < packets.length || pages.length === 2; i += 5) {
    const chunk = packets.slice(i, i + 5);
    pages.push(oggPage(chunk, pages.length, (i + chunk.length) * 960, i + 5 >= packets.length ? 4 : 0));
  }
  return Buffer.concat(pages);
}

// --- the websocket protocol ---
function handle(ws, filesDir) {
  let upload = null;
  let rest = Buffer.alloc(0);
  const store = (name, packets) => fs.writeFileSync(path.join(filesDir, name), oggOpus(packets));
  const sendSample = () => {
    upload.sampleSent = true;
    const name = `${upload.name}_sample`;
    store(name, upload.packets.slice(0, SAMPLE_PACKETS));
    send(ws, { sampleFileDidUploadMessage: { signedUrl: C.signedUrl(name, 7 * 24 * 3600 * 1000) } });
  };
  ws.on('message', (data, isBinary) => {
    if (!isBinary) return;
    if (!upload) {
      const prepare = Message.decode(data).prepareUploadMessage;
      const name = prepare && prepare.fileName;
      if (!name || name !== path.basename(name) || name.startsWith('.')) return ws.close(1008, 'prepare_upload_message with a file name expected');
      upload = { name, sample: !!prepare.prepareSample, sampleSent: false, packets: [], done: false };
      return send(ws, { readyToUploadMessage: {} });
    }
    if (upload.done) return;
    if (data.length === 0) {
      upload.done = true;
      store(upload.name, upload.packets);
      if (upload.sample && !upload.sampleSent) sendSample();
      return send(ws, { fileDidUploadMessage: {} });
    }
    rest = Buffer.concat([rest, data]);
    while (rest.length >= 4 && rest.length >= 4 + rest.readUInt32BE(0)) {
      upload.packets.push(rest.subarray(4, 4 + rest.readUInt32BE(0)));
      rest = rest.subarray(4 + rest.readUInt32BE(0));
    }
    if (upload.sample && !upload.sampleSent && upload.packets.length >= SAMPLE_PACKETS) sendSample();
  });
}

function start(port, filesDir) {
  fs.mkdirSync(filesDir, { recursive: true });
  const server = http.createServer((req, res) => {
    const url = new URL(req.url, 'http://x');
    const name = decodeURIComponent(url.pathname.replace(/^\/files\//, ''));
    const file = path.join(filesDir, path.basename(name));
    if (!url.pathname.startsWith('/files/') || !C.validSignature(name, url.searchParams.get('expires'), url.searchParams.get('signature'))) {
      res.writeHead(403).end('bad or expired signature');
    } else if (!fs.existsSync(file)) {
      res.writeHead(404).end('not found');
    } else {
      res.writeHead(200, { 'Content-Type': 'audio/ogg', 'Content-Length': fs.statSync(file).size });
      fs.createReadStream(file).pipe(res);
    }
  });
  new WebSocketServer({ server, path: '/upload' }).on('connection', ws => handle(ws, filesDir));
  server.listen(port, () => console.log(`upload server on ws://${C.host}:${port}/upload`));
}

module.exports = { start, oggOpus };
