/*
 * Chart tap handler that ignores the tapped index and sends a fixed fragment to the shared router.
 * It sends "#homework" for id 0, "#attendance" for ids 1 and 2, and "#fees" for any other id. When
 * the router is in page mode, "#fees" leads to no navigation at all.
 */
package com.selmerel.app;

public final class PagesReportChartTap implements ChartView.Tap {
    public final int classId;
    public final PagesReportRouter f$0;

    public PagesReportChartTap(PagesReportRouter router, int i) {
        this.classId = i;
        this.f$0 = router;
    }

    @Override
    public final void tapped(int i) {
        switch (this.classId) {
            case 0:
                this.f$0.accept("#homework");
                return;
            case 1:
                this.f$0.accept("#attendance");
                return;
            case 2:
                this.f$0.accept("#attendance");
                return;
            default:
                this.f$0.accept("#fees");
                return;
        }
    }
}
