/*
 * Groups the location feature's interfaces. Presenter starts the loading, and Interactor returns
 * groups, complexes and group image pairs as Singles. View or ComplexView then receives the
 * resulting lists.
 */
package com.welvirex.app.location

import com.welvirex.app.location.complexes.Complex
import com.welvirex.app.location.complexes.LocationViewType

import io.reactivex.rxjava3.core.Single

class LocationContract {

    interface Presenter {
        fun onCreate(locationViewType:LocationViewType)
        fun onCreateComplex()
    }

    interface View {
        fun showGroups(groups: List<Group>)
    }

    interface ComplexView {
        fun showGroups(groups: List<Group>)
        fun showComplexes(complexes: List<Complex>)
    }

    interface Interactor {
        fun getGroups(): Single<List<Group>>
        fun getComplexes(): Single<List<Complex>>
        /**
         * The presenter matches each Pair's Int against a group id and stores its String as that
         * group's image.
         */
        fun getGroupImage(groupName: String, groupId: Int): Single<Pair<Int, String>>
    }

}
