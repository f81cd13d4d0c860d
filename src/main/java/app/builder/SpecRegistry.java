/*
 * Gathers cornerstone detail entries into one list. It calls each accessor on the shared
 * DETAIL_TYPE object and passes the results, in the order written, to CollectionUtils.listOf.
 */
package app.builder;

import collections.CollectionUtils;

import java.util.List;

public abstract class SpecRegistry {

    /**
     * Nothing is cached: every call runs all the accessors again and builds a fresh array for
     * listOf. The raw List type leaves callers to cast each element to CornerstoneDetail.
     */
    public static final List allDetails() {
        final CornerstoneDetail.DetailType detailType = CornerstoneDetail.DETAIL_TYPE;
        // The array holds 53 elements, and list positions follow this order, so inserting or
        // reordering a call shifts every later index.
        return CollectionUtils.listOf(new CornerstoneDetail[]{
                detailType.e(),
                detailType.Q(),
                detailType.G(),
                detailType.A(),
                detailType.f(),
                detailType.a(),
                detailType.v(),
                detailType.u(),
                detailType.M(),
                detailType.B(),
                detailType.s(),
                detailType.t(),
                detailType.r(),
                detailType.j(),
                detailType.N(),
                detailType.z(),
                detailType.Y(),
                detailType.P(),
                detailType.R(),
                detailType.E(),
                detailType.c(),
                detailType.U(),
                detailType.D(),
                detailType.i(),
                detailType.x(),
                detailType.q(),
                detailType.w(),
                detailType.H(),
                detailType.J(),
                detailType.d(),
                detailType.l(),
                detailType.o(),
                detailType.F(),
                detailType.C(),
                detailType.K(),
                detailType.W(),
                detailType.L(),
                detailType.g(),
                detailType.V(),
                detailType.p(),
                detailType.h(),
                detailType.S(),
                detailType.X(),
                detailType.T(),
                detailType.I(),
                detailType.n(),
                detailType.y(),
                detailType.b(),
                detailType.O(),
                detailType.k(),
                detailType.a0(),
                detailType.Z(),
                detailType.m()});
    }
}
