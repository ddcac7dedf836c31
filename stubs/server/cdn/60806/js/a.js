// Stand-in for a game script of version 60806 on the CDN.
var gameVersion = 60806;
