package com.welvirex.app.location

import com.welvirex.app.location.complexes.LocationViewType

import io.reactivex.rxjava3.core.Single

/**
 * Either view may be null; the view type chosen in onCreate decides which one receives the groups.
 */
class LocationPresenter(
    val interactor: LocationInteractor,
    val view: LocationContract.View?,
    val complexView: LocationContract.ComplexView?
) : LocationContract.Presenter {

    override fun onCreate(viewType: LocationViewType) {
        interactor.getGroups()
            .subscribe({ groups: List<Group> ->
                val requests = groups.map { group ->
                    interactor.getGroupImage(group.image_name, group.id)
                }

                // zip over an empty list would emit nothing, so the no-groups case is answered at
                // once with an empty list, to the view the view type chooses.
                if(requests.isEmpty()) {
                    if(viewType == LocationViewType.Group) view?.showGroups(arrayListOf())
                    if(viewType == LocationViewType.Complex) complexView?.showGroups(arrayListOf())
                    return@subscribe
                }

                // One image request per group; zip waits for all of them, so one failed request
                // means no groups are shown.
                Single.zip(requests) { images ->
                    // Attach each fetched image URL to the group with the matching id
                    images.forEach {
                        it as Pair<Int, String>
                        // first throws if no group has the returned id; two groups sharing an id
                        // means only the first gets the image.
                        groups.first { group -> group.id == it.first }.image =
                            it.second
                    }
                    return@zip groups
                }.subscribe({ updatedGroups ->
                   if(viewType == LocationViewType.Group) {
                       view?.showGroups(updatedGroups)
                   }

                   if(viewType == LocationViewType.Complex) {
                       complexView?.showGroups(updatedGroups)
                   }
                }, {
                    // A failed request shows no groups.
                    view?.showGroups(arrayListOf())
                })
            }, {
                view?.showGroups(arrayListOf())
            })
    }

    override fun onCreateComplex() {
        interactor.getComplexes().subscribe({ complexes ->
            complexView?.showComplexes(complexes)
        }, {
            complexView?.showComplexes(arrayListOf())
        })
    }
}
