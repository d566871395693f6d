// Stands in for the app's cloud backend (not to be had here): a Parse server on PostgreSQL with the
// cloud functions the app calls (cloud/), the push relay queue (/push), the web pages the app links
// to (pages/) and the activity-log media upload server (upload.js). Settings: see
// stubs/servers/README.md and the servers contract.
const path = require('path');
const { host, runDir, filesDir } = require('./cloud/common');

// Parse's logs go to run/logs, its files adapter keeps Parse files under run/files/parse.
process.env.PARSE_SERVER_LOGS_FOLDER = process.env.PARSE_SERVER_LOGS_FOLDER || path.join(runDir, 'logs');
process.chdir(runDir);
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const upload = require('./upload');

const serverURL = `http://${host}:1337/parse`;

// Password-reset mails are not sent anywhere: their text goes to the log.
const logMailAdapter = {
  sendMail: async mail => console.log('mail to', mail.to, mail.subject, mail.text),
  sendPasswordResetEmail: async ({ link, user }) => console.log('password reset for', user.get('email'), link),
  sendVerificationEmail: async ({ link, user }) => console.log('verify', user.get('email'), link),
};

async function main() {
  const app = express();
  const server = new ParseServer({
    appId: 'monitor-app',
    clientKey: 'monitor-client',
    masterKey: process.env.PARSE_MASTER_KEY || 'monitor-master',
    databaseURI: process.env.DATABASE_URI,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    serverURL,
    publicServerURL: serverURL,
    appName: 'Monitor',
    emailAdapter: logMailAdapter,
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'parse' }),
    // A family's other devices keep their sessions when the family gets a password (signUp).
    revokeSessionOnPasswordReset: false,
    // The app tells an unknown e-mail (205) from other failures when a password reset is asked for.
    passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
    allowClientClassCreation: false,
    logsFolder: process.env.PARSE_SERVER_LOGS_FOLDER,
    logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
  });
  await server.start();
  app.use('/push', express.json(), require('./cloud/push').router);
  // The web pages the app links to (strings, supportUrl, privacy policy with ?lang=): plain pages in pages/.
  const pages = path.join(__dirname, 'pages');
  app.use('/pages', express.static(pages));
  app.get('/support', (req, res) => res.sendFile(path.join(pages, 'support.html')));
  app.get('/privacy', (req, res) => res.sendFile(path.join(pages, 'privacy.html')));
  app.use('/parse', server.app);
  app.listen(1337, () => console.log(`parse server on ${serverURL}`));
  upload.start(1338, filesDir);
}

main().catch(e => { console.error(e); process.exit(1); });
