// Cloud functions of pairing (stand-in for the app's cloud backend): pairing codes, the pairing
// request handshake, removing and unpairing devices. Rosters follow through common.refreshRosters.
const C = require('./common');
const { M, fail } = C;

const CODE_TTL_MS = 24 * 3600 * 1000;
const hasFamily = user => !!(user && user.get('familyName'));
const sameUser = (a, b) => !!(a.get('user') && b.get('user') && a.get('user').id === b.get('user').id);

Parse.Cloud.define('generatePairingCode', async req => {
  const device = await C.deviceByLogin(req.params.xmppLogin);
  await Parse.Object.destroyAll(await new Parse.Query('PairingCode').equalTo('device', device).find(M), M);
  let code;
  do {
    code = String(100000000 + Math.floor(Math.random() * 900000000));
  } while (await new Parse.Query('PairingCode').equalTo('code', code).first(M));
  const pairingCode = new Parse.Object('PairingCode', {
    code, device, xmppLogin: device.get('username'), deviceName: req.params.deviceName || device.get('deviceName'),
    expirationDate: new Date(Date.now() + CODE_TTL_MS),
  });
  pairingCode.setACL(new Parse.ACL());
  await pairingCode.save(null, M);
  return { code, expirationDate: pairingCode.get('expirationDate'), xmppLogin: device.get('username'), deviceName: pairingCode.get('deviceName') };
});

// Errors by message, as the app tells them apart: code_not_found, code_expired, own_device_code.
Parse.Cloud.define('getPairingCodeInfo', async req => {
  const code = String(req.params.code || '').replace(/\s/g, '');
  const pairingCode = await new Parse.Query('PairingCode').equalTo('code', code).include('device.user').first(M);
  if (!pairingCode || !pairingCode.get('device')) throw fail(Parse.Error.SCRIPT_FAILED, 'code_not_found');
  if (pairingCode.get('expirationDate') < new Date()) throw fail(Parse.Error.SCRIPT_FAILED, 'code_expired');
  const device = pairingCode.get('device');
  const caller = await C.deviceByInstallation(req.installationId);
  if (caller && caller.id === device.id) throw fail(Parse.Error.SCRIPT_FAILED, 'own_device_code');
  const isPaired = !!caller && (sameUser(caller, device) || (await C.pairingsOf([caller], [device])).length > 0);
  const user = device.get('user');
  return {
    xmppLogin: device.get('username'), deviceName: pairingCode.get('deviceName'), code, isPaired,
    expirationDate: pairingCode.get('expirationDate'),
    user: { objectId: user ? user.id : '', familyName: (user && user.get('familyName')) || '' },
  };
});

// The kind of pairing follows from both accounts: a lone device without a family joins the other's
// account (the requested side's: THEIR_*, the requester's: INITIAL / OUR_*); two devices that each
// keep an account with other devices or a family pair across families (DEVICES).
function pairingType(fromUser, fromCount, toUser, toCount) {
  if (!hasFamily(fromUser) && fromCount === 1 && (hasFamily(toUser) || toCount > 1)) {
    return hasFamily(toUser) ? 'THEIR_FAMILY' : 'THEIR_FAMILY_CREATE';
  }
  if (!hasFamily(toUser) && toCount === 1) {
    return hasFamily(fromUser) ? 'OUR_FAMILY' : fromCount === 1 ? 'INITIAL' : 'OUR_FAMILY_CREATE';
  }
  return 'DEVICES';
}

Parse.Cloud.define('requestDevicePairing', async req => {
  const from = await C.deviceByLogin(req.params.myJID);
  const to = await C.deviceByLogin(String(req.params.requestedJID || '').split('@')[0]);
  if (from.id === to.id) throw fail(Parse.Error.SCRIPT_FAILED, 'own_device_code');
  if (sameUser(from, to)) throw fail(Parse.Error.SCRIPT_FAILED, 'already_paired');
  const count = async d => (d.get('user') ? (await C.devicesOf([d.get('user')])).length : 1);
  const type = pairingType(from.get('user'), await count(from), to.get('user'), await count(to));
  const request = new Parse.Object('PairingRequest', { from, to, pairingType: type, state: 'requested' });
  request.setACL(new Parse.ACL());
  await request.save(null, M);
  return { pairingType: type, requestId: request.id };
});

async function pendingRequest(id) {
  const request = await new Parse.Query('PairingRequest').include(['from.user', 'to.user']).get(String(id || ''), M).catch(() => null);
  if (!request) throw fail(Parse.Error.OBJECT_NOT_FOUND, 'request_not_found');
  if (request.get('state') !== 'requested') throw fail(Parse.Error.SCRIPT_FAILED, `request_${request.get('state')}`);
  return request;
}

// The requested device accepts. Devices of two families are paired here; the other kinds join one
// account when the joining device logs in with the one-time password it was sent (logInWithOtp).
Parse.Cloud.define('confirmDevicePairing', async req => {
  const request = await pendingRequest(req.params.pairingRequestId);
  const from = request.get('from');
  const to = request.get('to');
  if (to.get('username') !== req.params.confirmingDeviceJID) throw fail(Parse.Error.SCRIPT_FAILED, 'not_requested_device');
  await request.save({ state: 'confirmed', confirmingPairingType: req.params.confirmingPairingType }, M);
  if (request.get('pairingType') === 'DEVICES' && !(await C.pairingsOf([from], [to])).length) {
    const pairing = new Parse.Object('DevicePairing', { a: from, b: to });
    pairing.setACL(new Parse.ACL());
    await pairing.save(null, M);
    await C.refreshRosters([from.get('user'), to.get('user')]);
  }
  return {};
});

Parse.Cloud.define('cancelDevicePairing', async req => {
  const request = await pendingRequest(req.params.pairingRequestId);
  await request.save({ state: 'cancelled' }, M);
  return {};
});

// A device of the caller's family leaves it for a new anonymous account; a family with a password
// asks for it (101 when wrong).
Parse.Cloud.define('removeDeviceFromFamily', async req => {
  const user = C.needUser(req);
  const device = await C.deviceByLogin(req.params.xmppLogin);
  if (!device.get('user') || device.get('user').id !== user.id) throw fail(Parse.Error.SCRIPT_FAILED, 'not_in_family');
  if (user.get('email')) await C.checkPassword(user, req.params.password);
  await C.moveDevice(device, await C.newAnonymousUser());
  return {};
});

// Ends the pairings between the caller's family's devices and a device of another family.
Parse.Cloud.define('unpairDevice', async req => {
  const user = C.needUser(req);
  const device = await C.deviceByLogin(req.params.xmppLogin);
  const pairings = await C.pairingsOf([device], await C.devicesOf([user]));
  await Parse.Object.destroyAll(pairings, M);
  await C.refreshRosters([user, device.get('user')]);
  return {};
});
