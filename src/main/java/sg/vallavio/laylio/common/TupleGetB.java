package sg.vallavio.laylio.common;

import rx.functions.Func1;

import sg.vallavio.Tuple2;

/**
 * Maps a pair to its second value.
 */
public class TupleGetB<A, B> implements Func1<Tuple2<A, B>, B> {
    @Override
    public B call(Tuple2<A, B> tuple) {
        return tuple.getB();
    }
}
