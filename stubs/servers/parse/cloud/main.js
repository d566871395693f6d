// Cloud code of the local Parse server, written from the app's callers (stand-in for the app's
// cloud backend, which can't be had).
require('./accounts');
require('./pairing');
require('./content');
