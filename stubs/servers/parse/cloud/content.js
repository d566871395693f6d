// Cloud functions of an account's content (stand-in for the app's cloud backend): avatars,
// commands, activity logs and their media, purchases (no store can be reached: nothing is paid).
const fs = require('fs');
const path = require('path');
const C = require('./common');
const { M, fail } = C;

const owned = (cls, user, id) => new Parse.Query(cls).equalTo('user', user).get(String(id || ''), M)
  .catch(() => { throw fail(Parse.Error.OBJECT_NOT_FOUND, `${cls} not found`); });

async function saveOwned(req, cls, object, fields, item) {
  const user = C.needUser(req);
  object.set(Object.assign({ user }, fields));
  object.setACL(new Parse.ACL(user));
  await object.save(null, M);
  await C.itemChanged(user, item, req.installationId);
  return object;
}

// --- avatars ---
function avatarJson(a) {
  const json = { objectId: a.id, name: a.get('name'), sex: a.get('sex'), breed: a.get('breed') || '', deleted: !!a.get('deleted') };
  if (a.get('profileImageFile')) json.profileImageFile = a.get('profileImageFile');
  if (a.get('birthDate')) json.birthDate = a.get('birthDate');
  return json;
}

function avatarFields(p) {
  const fields = { name: p.name, sex: String(p.sex || 'male') };
  if (p.breed !== undefined) fields.breed = p.breed;
  if (p.profileImageFile) fields.profileImageFile = p.profileImageFile;
  if (p.birthDateTime !== undefined) fields.birthDate = new Date(Number(p.birthDateTime));
  return fields;
}

Parse.Cloud.define('getAvatars', async req => {
  const avatars = await new Parse.Query('Avatar').equalTo('user', C.needUser(req)).ascending('createdAt').limit(1000).find(M);
  return avatars.map(avatarJson);
});

// Created by the app's uuid, so a repeated call updates the avatar the first one made.
Parse.Cloud.define('createAvatar', async req => {
  const user = C.needUser(req);
  const avatar = await new Parse.Query('Avatar').equalTo('user', user).equalTo('uuid', String(req.params.uuid)).first(M)
    || new Parse.Object('Avatar', { uuid: String(req.params.uuid), deleted: false });
  return avatarJson(await saveOwned(req, 'Avatar', avatar, avatarFields(req.params), 'avatars'));
});

Parse.Cloud.define('updateAvatar', async req => {
  const avatar = await owned('Avatar', C.needUser(req), req.params.avatarId);
  return avatarJson(await saveOwned(req, 'Avatar', avatar, avatarFields(req.params), 'avatars'));
});

// Deleted avatars stay, flagged, so that other devices learn of it when they sync.
Parse.Cloud.define('deleteAvatar', async req => {
  const avatar = await owned('Avatar', C.needUser(req), req.params.avatarId);
  return avatarJson(await saveOwned(req, 'Avatar', avatar, { deleted: true }, 'avatars'));
});

// --- commands ---
function commandJson(c) {
  return {
    objectId: c.id, name: c.get('name') || '', icon: c.get('icon'), color: c.get('color'),
    audioDuration: c.get('audioDuration') || 0, audioFile: c.get('audioFile'),
  };
}

function commandFields(p) {
  const fields = { name: p.name || '', icon: p.icon, color: p.color, audioDuration: Number(p.audioDuration || 0) };
  if (p.audioFile) fields.audioFile = p.audioFile;
  return fields;
}

Parse.Cloud.define('getCommands', async req => {
  const commands = await new Parse.Query('Command').equalTo('user', C.needUser(req)).ascending('createdAt').limit(1000).find(M);
  return commands.map(commandJson);
});

Parse.Cloud.define('createCommand', async req => {
  const user = C.needUser(req);
  if (!req.params.audioFile) throw fail(Parse.Error.VALIDATION_ERROR, 'audioFile required');
  const command = await new Parse.Query('Command').equalTo('user', user).equalTo('uuid', String(req.params.uuid)).first(M)
    || new Parse.Object('Command', { uuid: String(req.params.uuid) });
  return commandJson(await saveOwned(req, 'Command', command, commandFields(req.params), 'commands'));
});

Parse.Cloud.define('updateCommand', async req => {
  const command = await owned('Command', C.needUser(req), req.params.commandId);
  return commandJson(await saveOwned(req, 'Command', command, commandFields(req.params), 'commands'));
});

Parse.Cloud.define('deleteCommand', async req => {
  const user = C.needUser(req);
  await (await owned('Command', user, req.params.commandId)).destroy(M);
  await C.itemChanged(user, 'commands', req.installationId);
  return {};
});

// --- activity log ---
// One entry per monitoring session: the baby station saves it again as the session goes on.
Parse.Cloud.define('saveActivityLog', async req => {
  const user = C.needUser(req);
  const p = req.params;
  const log = await new Parse.Query('ActivityLog').equalTo('user', user).equalTo('monitoringId', String(p.monitoringId)).first(M)
    || new Parse.Object('ActivityLog', { user, monitoringId: String(p.monitoringId) });
  log.set({ startDate: Number(p.startDate || 0), deviceName: p.deviceName || '', pbData: String(p.pbData || '') });
  if (p.duration !== undefined) log.set('duration', Number(p.duration));
  if (p.avatarId) log.set('avatarId', String(p.avatarId));
  log.setACL(new Parse.ACL(user));
  await log.save(null, M);
  return { objectId: log.id };
});

Parse.Cloud.define('getActitivyLogsEntriesCount', req => new Parse.Query('ActivityLog').equalTo('user', C.needUser(req)).count(M));

Parse.Cloud.define('getActivityLogEntries', async req => {
  const logs = await new Parse.Query('ActivityLog').equalTo('user', C.needUser(req)).descending('startDate')
    .skip(Number(req.params.skip || 0)).limit(Number(req.params.limit || 20)).find(M);
  return logs.map(l => ({ objectId: l.id, pbData: l.get('pbData') }));
});

// Media files are named <account id>_<monitoring id>_<kind>_<uuid>: only the account's own are signed.
Parse.Cloud.define('getSignedUrl', req => {
  const name = String(req.params.fileName || '');
  if (name.split('_')[0] !== C.needUser(req).id || name !== path.basename(name)) throw fail(Parse.Error.OPERATION_FORBIDDEN, 'not_your_file');
  return { signedUrl: C.signedUrl(name) };
});

Parse.Cloud.define('deleteActivityLog', async req => {
  const user = C.needUser(req);
  const log = await owned('ActivityLog', user, req.params.activityLogId);
  const prefix = `${user.id}_${log.get('monitoringId')}_`;
  for (const file of fs.existsSync(C.filesDir) ? fs.readdirSync(C.filesDir) : []) {
    if (file.startsWith(prefix)) fs.unlinkSync(path.join(C.filesDir, file));
  }
  await log.destroy(M);
  return {};
});

// --- purchases ---
const PRODUCTS = [
  { productId: 'subscription.monthly', trialPeriod: 'week', trialDuration: 1 },
  { productId: 'subscription.yearly', trialPeriod: 'month', trialDuration: 1 },
];

// Asked at the app's start, before it has a session: with no user, the introductory price is open.
Parse.Cloud.define('getAvailableInAppPurchases', async req => {
  const hadOne = req.user && await new Parse.Query('UserSubscription').equalTo('user', req.user).first(M);
  const platform = req.params.platform || 'android';
  return { subscriptionProducts: PRODUCTS.map(p => Object.assign({ platform, isEligibleForIntroductoryPrice: !hadOne }, p)) };
});

// No licence server can be reached here: every promo code is refused (the app's invalid-code path).
Parse.Cloud.define('redeemPromoCode', req => {
  C.needUser(req);
  throw fail(Parse.Error.SCRIPT_FAILED, 'unknown_code');
});

// No store can be asked whether a purchase token is paid: none is.
Parse.Cloud.define('verifyPurchaseForSubscription', req => {
  C.needUser(req);
  return { availability: 'noActiveSubscription' };
});
