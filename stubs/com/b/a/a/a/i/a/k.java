// Stand-in for an ad SDK's internals (com.b.a.a.a): per-tracker holder the tracker only creates and hands out (c_2.j()).
package com.b.a.a.a.i.a;

public class k {
}
