// Push relay (stand-in for the push gateway to APNs/FCM): the XMPP server POSTs
// {"pushId", "from", "body"} for each "pushnotification" message; GET /push/<pushId> returns the
// queued ones for that push id, oldest first, and clears them (read by the app's push stand-in).
const express = require('express');
const M = { useMasterKey: true };
const router = express.Router();

router.post('/', async (req, res) => {
  const { pushId, from, body } = req.body || {};
  if (!pushId) return res.status(400).json({ error: 'pushId required' });
  const message = new Parse.Object('PushMessage', { pushId: String(pushId), from: String(from || ''), body: String(body || '') });
  message.setACL(new Parse.ACL());
  await message.save(null, M);
  res.status(201).json({ objectId: message.id });
});

router.get('/:pushId', async (req, res) => {
  const queued = await new Parse.Query('PushMessage').equalTo('pushId', req.params.pushId).ascending('createdAt').limit(1000).find(M);
  await Parse.Object.destroyAll(queued, M);
  res.json(queued.map(m => ({ pushId: m.get('pushId'), from: m.get('from'), body: m.get('body'), date: m.createdAt })));
});

module.exports = { router };
