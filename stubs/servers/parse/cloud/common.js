// Shared helpers of the cloud code (stand-in for the app's cloud backend): devices, sessions,
// sync versions, rosters through the XMPP admin interface, signed file URLs.
const crypto = require('crypto');
const path = require('path');

const host = process.env.MONITOR_SERVER_HOST || 'localhost';
const runDir = path.resolve(process.env.RUN_DIR || path.join(__dirname, '..', '..', 'run'));
const filesDir = path.join(runDir, 'files', 'upload');
const M = { useMasterKey: true };
const FREE_TIME_MS = 2 * 3600 * 1000;
const SYNC_ITEMS = ['cloudAccount', 'avatars', 'commands'];

const fail = (code, message) => new Parse.Error(code, message);
const randomHex = bytes => crypto.randomBytes(bytes).toString('hex');
const ptr = (cls, id) => Parse.Object.extend(cls).createWithoutData(id);

function needUser(req) {
  if (!req.user) throw fail(Parse.Error.SESSION_MISSING, 'Session required');
  return req.user;
}

// An account with no e-mail and no family name: what createAnonymousAccount and signOut make.
async function newAnonymousUser() {
  const user = new Parse.User({ username: 'anon-' + randomHex(8), password: randomHex(16), freeTime: FREE_TIME_MS });
  await user.save(null, M);
  user.setACL(new Parse.ACL(user));
  return user.save(null, M);
}

// A session for user, made with the master key (log-ins that have no password: anonymous, OTP).
async function createSession(user, installationId) {
  const session = new Parse.Object('_Session', {
    user, sessionToken: 'r:' + randomHex(16), installationId: installationId || '', restricted: false,
    expiresAt: new Date(Date.now() + 365 * 24 * 3600 * 1000), createdWith: { action: 'login', authProvider: 'anonymous' },
  });
  await session.save(null, M);
  return session.get('sessionToken');
}

// Throws 101 when the password is not the account's; the session the check made is dropped.
async function checkPassword(user, password) {
  const checked = await Parse.User.logIn(user.get('username'), String(password || ''));
  const session = await new Parse.Query('_Session').equalTo('sessionToken', checked.getSessionToken()).first(M);
  if (session) await session.destroy(M);
}

async function deviceByLogin(username) {
  const device = await new Parse.Query('Device').equalTo('username', String(username || '')).include('user').first(M);
  if (!device) throw fail(Parse.Error.OBJECT_NOT_FOUND, 'device_not_found');
  return device;
}

function deviceByInstallation(installationId) {
  if (!installationId) return Promise.resolve(undefined);
  return new Parse.Query('Device').equalTo('installationId', installationId).descending('updatedAt').include('user').first(M);
}

function devicesOf(users) {
  return new Parse.Query('Device').containedIn('user', users.filter(Boolean)).include('user').find(M);
}

// Moves a device into user's account (log-in, OTP log-in, sign-out, removal from a family) and
// brings the rosters of both accounts up to date. Pairings with the new family's devices lapse.
async function moveDevice(device, user, installationId) {
  const old = device.get('user');
  device.set('user', user);
  device.set('synced', {});
  if (installationId) device.set('installationId', installationId);
  await device.save(null, M);
  const family = await devicesOf([user]);
  const lapsed = await pairingsOf([device], family);
  await Parse.Object.destroyAll(lapsed, M);
  await refreshRosters([old, user]);
}

// Bumps the account's version of a sync item; the calling device (by installation) is up to date.
async function itemChanged(user, item, installationId) {
  const versions = Object.assign({}, user.get('syncVersions'));
  versions[item] = (versions[item] || 0) + 1;
  user.set('syncVersions', versions);
  await user.save(null, M);
  const device = await deviceByInstallation(installationId);
  if (device && device.get('user') && device.get('user').id === user.id) await confirmSync(device, user, item);
}

async function confirmSync(device, user, item) {
  device.set('synced', Object.assign({}, device.get('synced'), { [item]: (user.get('syncVersions') || {})[item] || 0 }));
  await device.save(null, M);
}

// Cross-family pairings of the given devices (with any device, or only with the others given).
function pairingsOf(devices, others) {
  const q = (a, b) => {
    const query = new Parse.Query('DevicePairing').containedIn(a, devices);
    return others ? query.containedIn(b, others) : query;
  };
  return Parse.Query.or(q('a', 'b'), q('b', 'a')).include(['a.user', 'b.user']).find(M);
}

// --- XMPP admin interface (the Prosody module of the servers contract) ---
const adminBase = process.env.XMPP_ADMIN_URL || `http://${host}:5280/monitor_admin`;
const adminSecret = process.env.XMPP_ADMIN_SECRET || 'monitor-admin';

async function xmppAdmin(method, path, body) {
  try {
    const res = await fetch(adminBase + path, {
      method, body: body && JSON.stringify(body), signal: AbortSignal.timeout(10000),
      headers: { Authorization: `Bearer ${adminSecret}`, 'Content-Type': 'application/json' },
    });
    if (res.ok) return true;
    console.error(`XMPP admin ${method} ${path}: HTTP ${res.status} ${await res.text()}`);
  } catch (e) {
    console.error(`XMPP admin ${method} ${path}: ${e.cause ? e.cause.code || e.cause : e.message}`);
  }
  return false;
}

// Brings the XMPP rosters of every device of these accounts, and of their paired devices, in line
// with the stored data: own account's devices in group {"type":"myDevices"}, devices paired across
// families in {"type":"otherFamily","familyName":...}. RosterItem rows hold what the server has.
async function refreshRosters(users) {
  const userIds = new Set(users.filter(Boolean).map(u => u.id));
  (await pairingsOf(await devicesOf(users))).forEach(p => [p.get('a'), p.get('b')].forEach(d => d.get('user') && userIds.add(d.get('user').id)));
  const devices = await devicesOf([...userIds].map(id => ptr('_User', id)));
  const pairings = await pairingsOf(devices);
  for (const device of devices) {
    const want = new Map();
    const userId = device.get('user').id;
    const add = (other, group) => want.set(other.get('username'), { name: other.get('deviceName') || '', groups: [JSON.stringify(group)] });
    devices.filter(d => d.id !== device.id && d.get('user').id === userId).forEach(d => add(d, { type: 'myDevices' }));
    pairings.forEach(p => {
      const other = p.get('a').id === device.id ? p.get('b') : p.get('b').id === device.id ? p.get('a') : null;
      if (other && other.get('user') && other.get('user').id !== userId) {
        add(other, { type: 'otherFamily', familyName: other.get('user').get('familyName') || '' });
      }
    });
    const owner = device.get('username');
    const have = await new Parse.Query('RosterItem').equalTo('owner', owner).limit(1000).find(M);
    for (const row of have) {
      const item = want.get(row.get('contact'));
      if (item && JSON.stringify(item) === row.get('item')) want.delete(row.get('contact'));
      else if (!item && await xmppAdmin('DELETE', `/roster/${owner}/${row.get('contact')}`)) await row.destroy(M);
    }
    for (const [contact, item] of want) {
      if (await xmppAdmin('PUT', `/roster/${owner}/${contact}`, item)) {
        const row = have.find(r => r.get('contact') === contact) || new Parse.Object('RosterItem', { owner, contact, ACL: new Parse.ACL() });
        await row.save({ item: JSON.stringify(item) }, M);
      }
    }
  }
}

// --- signed URLs of uploaded activity-log media (served by the upload server) ---
const urlSecret = process.env.PARSE_MASTER_KEY || 'monitor-master';
const signature = (name, expires) => crypto.createHmac('sha256', urlSecret).update(`${name}:${expires}`).digest('hex');

function signedUrl(name, ttlMs = 3600 * 1000) {
  const expires = Date.now() + ttlMs;
  return `http://${host}:1338/files/${encodeURIComponent(name)}?expires=${expires}&signature=${signature(name, expires)}`;
}

const validSignature = (name, expires, sig) => Number(expires) > Date.now() && sig === signature(name, expires);

module.exports = {
  host, runDir, filesDir, M, FREE_TIME_MS, SYNC_ITEMS, fail, randomHex, ptr, needUser, newAnonymousUser, createSession, checkPassword, deviceByLogin,
  deviceByInstallation, devicesOf, moveDevice, itemChanged, confirmSync, pairingsOf, xmppAdmin, refreshRosters,
  signedUrl, validSignature,
};
