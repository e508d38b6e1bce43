// Stand-in for the app's backend: the map socket and the chat socket (one socket.io namespace, "/", serves both).
// The app sends JSON strings (or a bare user id); every reply is a JSON object. Each socket keeps userId, loc and chatId.
module.exports = function (ctx) {
  const { io, store } = ctx;
  const data = p => {
    if (typeof p !== 'string') return p || {};
    try { const o = JSON.parse(p); return o && typeof o === 'object' ? o : p; } catch (e) { return p; }
  };
  const idOf = p => typeof p === 'string' && ctx.user(p) ? p : String(data(p).userId || '');
  const inRoom = ctx.roomSockets;
  // Each socket in the chat's room hears whether another user is there too.
  const roomStatus = id => inRoom(id).forEach(s => s.emit('room status', { status: inRoom(id).some(o => o.userId !== s.userId) ? 'Online' : 'Offline' }));

  io.on('connection', socket => {
    const req = { protocol: 'http', get: () => socket.handshake.headers.host };
    const me = () => ctx.user(socket.userId);
    const name = () => (me() || {}).userFullName || '';
    const bind = p => { if (ctx.user(idOf(p))) socket.userId = idOf(p); };
    const chat = p => { const c = ctx.chatOf(data(p).chatId); return ctx.inChat(c, socket.userId) ? c : null; };
    const read = c => c.messages.forEach(m => m.readBy.includes(socket.userId) || m.readBy.push(socket.userId));
    const leave = () => {
      const id = socket.chatId;
      if (!id) return;
      socket.leave(id);
      socket.chatId = '';
      socket.to(id).emit('room left', { username: name(), numUsers: inRoom(id).length });
      roomStatus(id);
    };

    // The map socket.
    socket.on('add user', p => { bind(p); if (me()) socket.emit('add user', { userId: socket.userId, socketId: socket.id }); });
    socket.on('changeSocketId', bind);
    socket.on('location', p => { const d = data(p); socket.loc = { lat: d.lat, lng: d.lng }; });
    // Live leaks in the radius (miles) and category, and the hubs in the radius, with distances from the user's last location.
    socket.on('show leaks', p => {
      const d = data(p), u = me(), q = socket.loc || d;
      socket.emit('show leaks', { leak: ctx.findLeaks({ lat: d.lat, lng: d.lng, radius: d.radius, category: d.category }).map(l => ctx.leakJson(l, u, q)),
        hub: u ? store.hubs.filter(h => !(ctx.distanceTo(d, h.place) > ctx.num(d.radius))).map(h => ctx.hubJson(h, u, q)) : [], ...ctx.hubLinks(req) });
    });

    // The chat socket.
    socket.on('room generate', p => {
      const other = data(p).receiverId;
      if (!me() || !ctx.user(other) || other === socket.userId) return;
      let c = store.chats.find(x => !x.hubId && x.users.length === 2 && x.users.includes(socket.userId) && x.users.includes(other));
      if (!c) store.chats.push(c = { _id: ctx.newId(), hubId: '', users: [socket.userId, other], messages: [], createdAt: ctx.now() });
      socket.emit('room generate', { chatId: c._id });
    });
    socket.on('room join', p => {
      const c = chat(p);
      if (!c) return;
      if (socket.chatId !== c._id) leave();
      if (!c.users.includes(socket.userId)) c.users.push(socket.userId);
      socket.join(c._id);
      socket.chatId = c._id;
      read(c);
      socket.emit('room join', { chatId: c._id, numUsers: inRoom(c._id).length });
      roomStatus(c._id);
    });
    // Pages of ctx.PAGE messages from the newest back; an empty chatData ends the history.
    socket.on('prev chat', p => {
      const c = chat(p);
      if (!c) return;
      read(c);
      const msgs = ctx.page(c.messages.slice().reverse(), data(p).index);
      socket.emit('prev chat', { chatData: msgs.map(m => ({ _id: m._id, sender: m.sender, message: m.message, file: m.file, createdAt: m.createdAt })),
        userData: ctx.chatUsers(c), ...ctx.hubLinks(req) });
    });
    socket.on('new message', p => {
      const d = data(p), c = chat(p), text = String(d.message || '').trim();
      if (!c || !text || (d.senderId && d.senderId !== socket.userId)) return;
      const m = { _id: ctx.newId(), chatId: c._id, sender: socket.userId, message: text, file: null, createdAt: ctx.now(),
        readBy: [...new Set(inRoom(c._id).map(s => s.userId).concat(socket.userId))] };
      c.messages.push(m);
      socket.to(c._id).emit('new message', ctx.chatMsgJson(m, req));
    });
    socket.on('typing', () => socket.chatId && socket.to(socket.chatId).emit('typing', { username: name() }));
    socket.on('stop typing', () => socket.chatId && socket.to(socket.chatId).emit('stop typing', { username: name() }));
    socket.on('room left', leave);
    socket.on('disconnect', leave);
  });
};
