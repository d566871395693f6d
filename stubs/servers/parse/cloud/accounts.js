// Cloud functions of devices and accounts (stand-in for the app's cloud backend): XMPP device
// accounts, anonymous and family accounts, log-in by password or one-time password, sync state.
const C = require('./common');
const { M, fail } = C;

const isFamily = user => !!(user && (user.get('email') || user.get('familyName')));

Parse.Cloud.define('registerXmppDevice', async req => {
  const { deviceType, deviceName, model } = req.params;
  const username = `${C.randomHex(8)}__${parseInt(deviceType, 10) || 0}`;
  const password = C.randomHex(12);
  if (!await C.xmppAdmin('PUT', `/user/${username}`, { password })) throw fail(Parse.Error.SCRIPT_FAILED, 'xmpp_unavailable');
  await C.xmppAdmin('PUT', `/vcard/${username}`, { nickname: deviceName || '' });
  const device = new Parse.Object('Device', {
    username, password, deviceType, deviceName: deviceName || '', model: model || '', installationId: req.installationId || '', synced: {},
  });
  device.setACL(new Parse.ACL());
  await device.save(null, M);
  return { username, password, xmppName: deviceName || '' };
});

Parse.Cloud.define('unregisterXmppDevice', async req => {
  const device = await C.deviceByLogin(req.params.username);
  if (device.get('password') !== req.params.password) throw fail(Parse.Error.OBJECT_NOT_FOUND, 'Invalid username/password.');
  const user = device.get('user');
  const partners = (await C.pairingsOf([device])).flatMap(p => [p.get('a').get('user'), p.get('b').get('user')]);
  await Parse.Object.destroyAll(await C.pairingsOf([device]), M);
  await Parse.Object.destroyAll(await new Parse.Query('RosterItem').equalTo('owner', device.get('username')).find(M), M);
  await device.destroy(M);
  await C.xmppAdmin('DELETE', `/user/${device.get('username')}`);
  await C.refreshRosters([user, ...partners]);
  return {};
});

Parse.Cloud.define('getXmppServer', () => ({ host: C.host, port: '5222' }));

// A device without a session gets one: for its own anonymous account when it is that account's only
// device, otherwise for a new anonymous account.
Parse.Cloud.define('createAnonymousAccount', async req => {
  const device = await C.deviceByLogin(req.params.xmppLogin);
  let user = device.get('user');
  if (!user || isFamily(user) || (await C.devicesOf([user])).length > 1) {
    user = await C.newAnonymousUser();
    await C.moveDevice(device, user, req.installationId);
  } else {
    device.set('installationId', req.installationId || '');
    await device.save(null, M);
  }
  return { sessionToken: await C.createSession(user, req.installationId) };
});

Parse.Cloud.define('logIn', async req => {
  const device = await C.deviceByLogin(req.params.xmppLogin);
  const user = await Parse.User.logIn(String(req.params.username || '').toLowerCase(), String(req.params.password || ''), { installationId: req.installationId });
  if (!device.get('user') || device.get('user').id !== user.id) await C.moveDevice(device, user, req.installationId);
  return { sessionToken: user.getSessionToken() };
});

// The caller's account becomes a family account (e-mail and password); one that already is one
// stays as it is, and the calling device moves into the new account.
Parse.Cloud.define('signUp', async req => {
  let user = C.needUser(req);
  const { familyName, email, password } = req.params;
  const fields = { username: String(email || '').toLowerCase(), email: String(email || '').toLowerCase(), password, familyName };
  if (!email || !password) throw fail(Parse.Error.VALIDATION_ERROR, 'email and password required');
  if (user.get('email')) {
    user = new Parse.User(Object.assign({ freeTime: C.FREE_TIME_MS }, fields));
    await user.save(null, M);
    user.setACL(new Parse.ACL(user));
    await user.save(null, M);
    const device = await C.deviceByInstallation(req.installationId);
    if (device) await C.moveDevice(device, user, req.installationId);
    return { sessionToken: await C.createSession(user, req.installationId) };
  }
  await user.save(fields, M);
  await C.itemChanged(user, 'cloudAccount', req.installationId);
  await C.refreshRosters([user]);
  return { sessionToken: req.user.getSessionToken() };
});

// The device leaves its account for a new anonymous one; the caller's session ends.
Parse.Cloud.define('signOut', async req => {
  const device = await C.deviceByLogin(req.params.xmppLogin);
  const user = await C.newAnonymousUser();
  await C.moveDevice(device, user, req.installationId);
  if (req.user) {
    const old = await new Parse.Query('_Session').equalTo('sessionToken', req.user.getSessionToken()).first(M);
    if (old) await old.destroy(M);
  }
  return { sessionToken: await C.createSession(user, req.installationId) };
});

// A one-time password that lets another device log in to the caller's account (pairing).
Parse.Cloud.define('generateOtp', async req => {
  const user = C.needUser(req);
  const otp = new Parse.Object('Otp', {
    user, authId: C.randomHex(12), otp: String(100000 + Math.floor(Math.random() * 900000)), expiresAt: new Date(Date.now() + 15 * 60 * 1000),
  });
  otp.setACL(new Parse.ACL());
  await otp.save(null, M);
  return { authId: otp.get('authId'), otp: otp.get('otp') };
});

Parse.Cloud.define('logInWithOtp', async req => {
  const device = await C.deviceByLogin(req.params.xmppLogin);
  const otp = await new Parse.Query('Otp').equalTo('authId', String(req.params.authId || '')).include('user').first(M);
  if (!otp || otp.get('otp') !== String(req.params.otp) || otp.get('used') || otp.get('expiresAt') < new Date()) {
    throw fail(Parse.Error.OBJECT_NOT_FOUND, 'Invalid or expired one-time password.');
  }
  await otp.save({ used: true }, M);
  const user = otp.get('user');
  if (!device.get('user') || device.get('user').id !== user.id) await C.moveDevice(device, user, req.installationId);
  return { sessionToken: await C.createSession(user, req.installationId) };
});

Parse.Cloud.define('getCloudAccountInfo', async req => {
  const user = C.needUser(req);
  const subscription = await new Parse.Query('UserSubscription').equalTo('user', user)
    .greaterThan('expirationDate', new Date()).descending('expirationDate').first(M);
  const result = { freeTime: user.get('freeTime') || 0 };
  if (subscription) {
    result.subscription = {
      objectId: subscription.id, platform: subscription.get('platform'), type: subscription.get('type'),
      expirationDate: subscription.get('expirationDate'), user: { __type: 'Pointer', className: '_User', objectId: user.id },
    };
  }
  return result;
});

// A baby station's metered monitoring time (ms) is taken off the account's free time, never below 0;
// the answer is the new free time, which the account's other devices get by syncing the account.
Parse.Cloud.define('useFreeTime', async req => {
  const user = await C.needUser(req).fetch(M);
  user.set('freeTime', Math.max(0, (user.get('freeTime') || 0) - Math.max(0, Number(req.params.time) || 0)));
  await C.itemChanged(user, 'cloudAccount', req.installationId);
  return { freeTime: user.get('freeTime') };
});

// For each sync item: whether the calling device has the account's latest version of it.
Parse.Cloud.define('getSyncState', async req => {
  const user = C.needUser(req);
  const device = await C.deviceByInstallation(req.installationId);
  const versions = user.get('syncVersions') || {};
  const synced = (device && device.get('user') && device.get('user').id === user.id && device.get('synced')) || {};
  return Object.fromEntries(C.SYNC_ITEMS.map(item => [item, (synced[item] || 0) >= (versions[item] || 0)]));
});

Parse.Cloud.define('confirmItemSync', async req => {
  const user = C.needUser(req);
  if (!C.SYNC_ITEMS.includes(req.params.item)) throw fail(Parse.Error.INVALID_VALUE, 'unknown item');
  const device = await C.deviceByInstallation(req.installationId);
  if (device && device.get('user') && device.get('user').id === user.id) await C.confirmSync(device, user, req.params.item);
  return {};
});

// The app saves the family name itself (PUT /classes/_User): the account's other devices sync it,
// and paired devices of other families see the new name in their roster groups.
Parse.Cloud.beforeSave(Parse.User, req => {
  if (req.master || !req.original) return;
  // Free time is the server's: only useFreeTime changes it (a device sends back the value it was given).
  if (req.object.dirty('freeTime')) req.object.set('freeTime', req.original.get('freeTime'));
  if (['familyName', 'optionalEmail'].some(key => req.object.dirty(key))) {
    const versions = Object.assign({}, req.original.get('syncVersions'));
    versions.cloudAccount = (versions.cloudAccount || 0) + 1;
    req.object.set('syncVersions', versions);
  }
});

Parse.Cloud.afterSave(Parse.User, async req => {
  if (req.master || !req.original || req.original.get('familyName') === req.object.get('familyName')) return;
  const device = await C.deviceByInstallation(req.installationId);
  if (device) await C.confirmSync(device, req.object, 'cloudAccount');
  await C.refreshRosters([req.object]);
});
