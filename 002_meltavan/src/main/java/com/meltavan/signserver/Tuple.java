/*
 * Holds two values, either of which may be null, in public final fields, built by tuple() or the
 * constructor.
 */
package com.meltavan.signserver;

/**
 * Immutable pairs, as Client.Post returns (status code, JSON body).
 */
public class Tuple {
    public static <A, B> Tuple2<A, B> tuple(A a, B b) {
        return new Tuple2<>(a, b);
    }

    public static class Tuple2<A, B> {
        public final A _1;
        public final B _2;

        public Tuple2(A a, B b) {
            this._1 = a;
            this._2 = b;
        }
    }
}
