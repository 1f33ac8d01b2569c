/*
 * Screen for choosing a vehicle model: onCreate sets its layout, createPresenter supplies a
 * VehicleModelPresenter to the base MVP activity, and initData gives the list a vertical linear
 * layout and an adapter.
 */
package top.garsanex.www.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gardalix.base.base.BaseMvpActivity
import top.garsanex.www.R
import top.garsanex.www.adapter.VehicleModelAdapter
import top.garsanex.www.mvp.model.imodel.IVehicleModelModel
import top.garsanex.www.mvp.presenter.VehicleModelPresenter
import top.garsanex.www.mvp.presenter.ipresenter.IVehicleModelPresenter
import top.garsanex.www.mvp.view.IVehicleModelView

/**
 *
 * Describe : 选择车型
 */
class VehicleModelActivity : BaseMvpActivity<IVehicleModelView, IVehicleModelModel, IVehicleModelPresenter>(), IVehicleModelView {
    override fun createPresenter(): IVehicleModelPresenter {
        return VehicleModelPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehiclemodel)
    }

    override fun initData() {
        // The RecyclerView is looked up by id on each use rather than held in a field; without a
        // layout manager it would lay out no rows.
        findViewById<RecyclerView>(R.id.rv_vehicle_model).layoutManager = LinearLayoutManager(this)
        // The adapter is built over a new empty list, so the list shows no rows at this point.
        findViewById<RecyclerView>(R.id.rv_vehicle_model).adapter = VehicleModelAdapter(ArrayList<Any>())
    }
}
