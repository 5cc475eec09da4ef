/*
 * Implements the interactor by passing each call to the shared service and applying requestInfo to
 * the Single it returns. The class adds no other logic.
 */
package com.welvirex.app.location

import com.welvirex.app.location.complexes.Complex
import com.welvirex.app.service.service
import com.welvirex.app.utils.RequestUtils.Companion.requestInfo

import io.reactivex.rxjava3.core.Single

class LocationInteractor: LocationContract.Interactor {

    override fun getGroups(): Single<List<Group>> {
        return service.getGroups().requestInfo()
    }

    override fun getGroupImage(groupName: String, groupId: Int): Single<Pair<Int, String>> {
        return service.getGroupImageUrl(groupName, groupId).requestInfo()
    }
    override fun getComplexes(): Single<List<Complex>> {
        return service.getComplexes().requestInfo()
    }

}
